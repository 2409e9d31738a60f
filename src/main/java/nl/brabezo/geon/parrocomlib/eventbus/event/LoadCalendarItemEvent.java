/*
 * Request to load calendar item events, built on AbstractLoadEvent. It carries the items already
 * held, an optional RequestRange and a lastModifiedSinceOnly flag, all handed to the superclass.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;

/**
 * Event for the loading of calendar items
 */
public class LoadCalendarItemEvent extends AbstractLoadEvent<RCalendarItemEventPrimer> {

	public LoadCalendarItemEvent(
		List<RCalendarItemEventPrimer> currentEvents,
		RequestRange requestRange) {
		this(currentEvents, requestRange, false);
	}

	public LoadCalendarItemEvent(
		List<RCalendarItemEventPrimer> currentEvents,
		RequestRange requestRange,
		boolean lastModifiedSinceOnly) {
		super(currentEvents, requestRange, lastModifiedSinceOnly);
	}

	/**
	 * Every shorter constructor funnels into the three-argument one, filling gaps with null for
	 * the range and false for the flag. For example, LoadCalendarItemEvent(list) becomes (list,
	 * null, false), and (list, true) becomes (list, null, true).
	 */
	public LoadCalendarItemEvent(List<RCalendarItemEventPrimer> currentEvents) {
		this(currentEvents, null, false);
	}

	public LoadCalendarItemEvent(
		List<RCalendarItemEventPrimer> currentEvents,
		boolean lastModifiedSinceOnly) {
		this(currentEvents, null, lastModifiedSinceOnly);
	}
}
