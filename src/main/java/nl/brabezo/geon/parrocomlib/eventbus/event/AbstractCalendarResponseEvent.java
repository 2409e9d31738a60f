/*
 * Base for events that carry one selected DateTime. The subclasses only pass the value through to
 * it. The value set at construction can be replaced later through the setter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.io.Serializable;

import org.joda.time.DateTime;

public abstract class AbstractCalendarResponseEvent implements Serializable {

	private DateTime dateTimeSet;

	public AbstractCalendarResponseEvent(DateTime dateTime) {
		this.dateTimeSet = dateTime;
	}

	public void setDateTimeSet(DateTime dateTimeSet) {
		this.dateTimeSet = dateTimeSet;
	}

	public DateTime getDateTimeSet() {
		return dateTimeSet;
	}
}
