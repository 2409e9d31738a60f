/*
 * Result of posting timeslot resources, storing its own RetrofitError instead of extending the
 * failure base class. Each constructor fills exactly one of the two fields and leaves the other
 * null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;

public class PostTimeSlotsResponseEvent
{
	private List<RCalendarItemTimeslotResource> resources;
	private RetrofitError retrofitError;

	public PostTimeSlotsResponseEvent(List<RCalendarItemTimeslotResource> resources)
	{
		this.resources = resources;
	}

	public PostTimeSlotsResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}

	public List<RCalendarItemTimeslotResource> getResources()
	{
		return resources;
	}

}
