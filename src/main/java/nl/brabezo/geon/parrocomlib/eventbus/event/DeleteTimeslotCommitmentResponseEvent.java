/*
 * Outcome of a commitment deletion. The no-argument constructor carries no error, and the other
 * hands the RetrofitError to AbstractResponseFailedEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class DeleteTimeslotCommitmentResponseEvent extends AbstractResponseFailedEvent
{
	public DeleteTimeslotCommitmentResponseEvent ()
	{
	}

	public DeleteTimeslotCommitmentResponseEvent(RetrofitError e)
	{
		super(e);
	}
}
