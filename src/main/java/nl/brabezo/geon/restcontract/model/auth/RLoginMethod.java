/*
 * Ways a login can happen, as stored in RLoginInfo.loginMethod.
 */
package nl.brabezo.geon.restcontract.model.auth;

public enum RLoginMethod
{
	BASIC, OAUTH, OAUTH_REFRESH
}
