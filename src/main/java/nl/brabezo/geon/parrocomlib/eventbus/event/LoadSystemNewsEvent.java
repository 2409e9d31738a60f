/*
 * Requests a load of system news events on the bus, carrying the current items and an optional
 * request range and ignoreCallback flag, all passed straight to AbstractLoadEvent.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

public class LoadSystemNewsEvent extends AbstractLoadEvent<RSystemNewsEvent>
{
	public LoadSystemNewsEvent(List<RSystemNewsEvent> items, RequestRange requestRange)
	{
		super(items, requestRange);
	}

	public LoadSystemNewsEvent(List<RSystemNewsEvent> items, RequestRange requestRange, boolean ignoreCallback)
	{
		super(items, requestRange, ignoreCallback);
	}

	/**
	 * Without a range argument, null is passed on as the request range.
	 */
	public LoadSystemNewsEvent(List<RSystemNewsEvent> items)
	{
		super(items, null);
	}

	public LoadSystemNewsEvent(List<RSystemNewsEvent> items, boolean ignoreCallback)
	{
		super(items, null, ignoreCallback);
	}
}
