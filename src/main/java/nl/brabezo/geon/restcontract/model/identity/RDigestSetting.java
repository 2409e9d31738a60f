/*
 * Lists the digest settings: disabled, daily and hourly, plus an UNKNOWN constant.
 */
package nl.brabezo.geon.restcontract.model.identity;

public enum RDigestSetting
{
	DISABLED, DAILY, HOURLY, UNKNOWN;
}
