/*
 * Lists client application platforms, with UNKNOWN as its own constant.
 */
package nl.brabezo.geon.restcontract.model;

public enum RApplicationPlatform
{
	WEB, ANDROID, IOS, UNKNOWN;
}
