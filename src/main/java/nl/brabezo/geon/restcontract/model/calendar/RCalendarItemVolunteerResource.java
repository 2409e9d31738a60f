/*
 * Amount-based calendar item resource whose type is always VOLUNTEER.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public class RCalendarItemVolunteerResource extends RCalendarItemAmountResource
{
	private static final long serialVersionUID = 1L;

	@Override
	public RCalendarItemResourceType getType()
	{
		return RCalendarItemResourceType.VOLUNTEER;
	}
}
