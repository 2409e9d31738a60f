/*
 * Device platforms that RPushIdentifier.platform can hold, including UNKNOWN.
 */
package nl.brabezo.geon.restcontract.model.auth;

public enum RPushIdentifierPlatform
{
	ANDROID,
	IOS,
	WEB,
	UNKNOWN
}
