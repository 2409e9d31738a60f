/*
 * Amount-based calendar item resource whose type is always EQUIPMENT.
 */
package nl.brabezo.geon.restcontract.model.calendar;

public class RCalendarItemEquipmentResource extends RCalendarItemAmountResource
{
	private static final long serialVersionUID = 1L;

	@Override
	public RCalendarItemResourceType getType()
	{
		return RCalendarItemResourceType.EQUIPMENT;
	}
}
