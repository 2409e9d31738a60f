/*
 * Reports the result of marking all items read: no arguments means success, otherwise the
 * RetrofitError goes to AbstractResponseFailedEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class MarkReadAllItemsResponseEvent extends AbstractResponseFailedEvent
{
	public MarkReadAllItemsResponseEvent()
	{

	}

	public MarkReadAllItemsResponseEvent(RetrofitError error)
	{
		super(error);
	}
}
