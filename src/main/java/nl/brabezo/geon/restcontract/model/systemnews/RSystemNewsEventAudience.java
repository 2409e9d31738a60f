/*
 * Lists the groups a system news event can address.
 */
package nl.brabezo.geon.restcontract.model.systemnews;

public enum RSystemNewsEventAudience
{
	EVERYONE, TEACHERS, GUARDIANS;
}
