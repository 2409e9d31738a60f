/*
 * Four constants naming the state that RPrivacyCentreSetting stores.
 */
package nl.brabezo.geon.restcontract.model.privacy;

public enum RPrivacyCentreSettingState
{
	OPEN, PERIOD_OPEN, PERIOD_CLOSED, CLOSED;
}
