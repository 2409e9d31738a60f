/*
 * Version tags; isTimeslotV2 and isTimeslotV3 on RCalendarItemPrimer test for V2 and V3.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public enum RCalendarItemVersionType
{
	V1,
	V2,
	V3,
	UNKNOWN;
}
