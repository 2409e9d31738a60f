/*
 * Account kinds stored in RAccount.accountType, including an UNKNOWN value.
 */
package nl.brabezo.geon.restcontract.model.auth;

public enum RAccountType
{
	GUARDIAN, TEACHER, ADMINISTRATOR, UNKNOWN
}
