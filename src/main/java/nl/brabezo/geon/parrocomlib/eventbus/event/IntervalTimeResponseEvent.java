/*
 * Calendar response carrying one DateTime, which it hands straight to the superclass without
 * adding state of its own.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import org.joda.time.DateTime;

public class IntervalTimeResponseEvent extends AbstractCalendarResponseEvent {
	public IntervalTimeResponseEvent(DateTime time) {
		super(time);
	}
}
