/*
 * Webhook destination values; only SCHOOLKASSA is defined.
 */
package nl.brabezo.geon.restcontract.model.auth;

public enum RWebhookDestination
{
	SCHOOLKASSA
}
