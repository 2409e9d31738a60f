/*
 * Possible RSVP answers: accept, decline, tentative, or UNKNOWN.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public enum RCalendarItemRSVPType
{
	ACCEPT,
	DECLINE,
	TENTATIVE,
	UNKNOWN;
}
