/*
 * Linkable record of fourteen Joda LocalTime values, a start and an end for each weekday from
 * Monday to Sunday, each read and written on its own. Nothing here checks that a start comes
 * before its end or that both halves of a day are set together, and LocalTime carries no zone, so
 * a reader must pick the weekday and time zone itself and handle null on either side.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.geon.restcontract.model.GeonLinkable;

import org.joda.time.LocalTime;

/**
 * Do-not-disturb settings: per weekday the start and end of the window in which a person can be
 * reached. A day without start or end is not reachable at all.
 */
public class RDoNotDisturbPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The test in this document reads both "08:00:00.000" and "17:00" into these fields, so
	 * seconds and millis are optional in JSON.
	 */
	private LocalTime mondayStart;

	/**
	 * LocalTime only orders times within one day, so a window past midnight would store an end
	 * earlier than its start; readers must decide what that means.
	 */
	private LocalTime mondayEnd;

	private LocalTime tuesdayStart;

	private LocalTime tuesdayEnd;

	private LocalTime wednesdayStart;

	private LocalTime wednesdayEnd;

	private LocalTime thursdayStart;

	private LocalTime thursdayEnd;

	private LocalTime fridayStart;

	private LocalTime fridayEnd;

	private LocalTime saturdayStart;

	private LocalTime saturdayEnd;

	private LocalTime sundayStart;

	private LocalTime sundayEnd;

	/**
	 * LocalTime is immutable, so returning the stored instance lets no caller change it.
	 */
	public LocalTime getMondayStart()
	{
		return mondayStart;
	}

	public void setMondayStart(LocalTime mondayStart)
	{
		this.mondayStart = mondayStart;
	}

	public LocalTime getMondayEnd()
	{
		return mondayEnd;
	}

	public void setMondayEnd(LocalTime mondayEnd)
	{
		this.mondayEnd = mondayEnd;
	}

	public LocalTime getTuesdayStart()
	{
		return tuesdayStart;
	}

	public void setTuesdayStart(LocalTime tuesdayStart)
	{
		this.tuesdayStart = tuesdayStart;
	}

	public LocalTime getTuesdayEnd()
	{
		return tuesdayEnd;
	}

	public void setTuesdayEnd(LocalTime tuesdayEnd)
	{
		this.tuesdayEnd = tuesdayEnd;
	}

	public LocalTime getWednesdayStart()
	{
		return wednesdayStart;
	}

	public void setWednesdayStart(LocalTime wednesdayStart)
	{
		this.wednesdayStart = wednesdayStart;
	}

	public LocalTime getWednesdayEnd()
	{
		return wednesdayEnd;
	}

	public void setWednesdayEnd(LocalTime wednesdayEnd)
	{
		this.wednesdayEnd = wednesdayEnd;
	}

	public LocalTime getThursdayStart()
	{
		return thursdayStart;
	}

	public void setThursdayStart(LocalTime thursdayStart)
	{
		this.thursdayStart = thursdayStart;
	}

	public LocalTime getThursdayEnd()
	{
		return thursdayEnd;
	}

	public void setThursdayEnd(LocalTime thursdayEnd)
	{
		this.thursdayEnd = thursdayEnd;
	}

	public LocalTime getFridayStart()
	{
		return fridayStart;
	}

	public void setFridayStart(LocalTime fridayStart)
	{
		this.fridayStart = fridayStart;
	}

	public LocalTime getFridayEnd()
	{
		return fridayEnd;
	}

	public void setFridayEnd(LocalTime fridayEnd)
	{
		this.fridayEnd = fridayEnd;
	}

	public LocalTime getSaturdayStart()
	{
		return saturdayStart;
	}

	public void setSaturdayStart(LocalTime saturdayStart)
	{
		this.saturdayStart = saturdayStart;
	}

	public LocalTime getSaturdayEnd()
	{
		return saturdayEnd;
	}

	public void setSaturdayEnd(LocalTime saturdayEnd)
	{
		this.saturdayEnd = saturdayEnd;
	}

	public LocalTime getSundayStart()
	{
		return sundayStart;
	}

	public void setSundayStart(LocalTime sundayStart)
	{
		this.sundayStart = sundayStart;
	}

	public LocalTime getSundayEnd()
	{
		return sundayEnd;
	}

	public void setSundayEnd(LocalTime sundayEnd)
	{
		this.sundayEnd = sundayEnd;
	}
}
