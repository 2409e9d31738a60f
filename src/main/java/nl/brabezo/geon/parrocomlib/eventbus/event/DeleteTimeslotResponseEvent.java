/*
 * Outcome of a single-timeslot deletion. The RetrofitError constructor forwards the error to
 * AbstractResponseFailedEvent, and the empty one carries none.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class DeleteTimeslotResponseEvent extends AbstractResponseFailedEvent
{
	public DeleteTimeslotResponseEvent()
	{
	}

	public DeleteTimeslotResponseEvent(RetrofitError e)
	{
		super(e);
	}
}
