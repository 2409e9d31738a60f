package nl.brabezo.geon.restcontract.model.calendar;

/**
 * Commitment phase of a calendar item. UNKNOWN stands in for any value this enum does not list.
 */
public enum RCalendarItemCommitmentStatus
{
	/** The calendar item has not yet been sent out to users. */
	CONCEPT,
	/** The deadline of the calendar item has not been met yet. */
	OPEN,
	/** The deadline of the calendar item has passed. */
	CLOSED,
	/** Able to catch any unknown enum. */
	UNKNOWN;
}
