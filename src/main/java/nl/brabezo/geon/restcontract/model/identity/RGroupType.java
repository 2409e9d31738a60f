/*
 * Lists the group kinds NORMAL, COLLEAGUES and SYSTEM, plus an UNKNOWN constant.
 */
package nl.brabezo.geon.restcontract.model.identity;

public enum RGroupType
{
	NORMAL, COLLEAGUES, SYSTEM, UNKNOWN
}
