/*
 * Four account status values, separate from the RAccountState used by RAccount.
 */
package nl.brabezo.geon.restcontract.model.auth;

public enum RAccountStatus
{
	NONE,
	CREATED,
	INACTIVE,
	UNKNOWN;
}
