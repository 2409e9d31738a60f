/*
 * Reads a do-not-disturb schedule holding a start and end time per weekday and answers whether the
 * current local time is in DND, whether every day is DND, or whether none is. A day's start and
 * end bound the hours when the user can be reached; outside them, or when the day lacks a time, it
 * counts as DND. A null schedule is never in DND.
 */
package nl.brabezo.geon.parrocomlib.util;

import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DndUtil {

	public static boolean isCurrentlyInDnd(RDoNotDisturbPrimer doNotDisturbPrimer) {
		if (doNotDisturbPrimer == null) {
			return false;
		}

		// Joda numbers days 1 for Monday to 7 for Sunday, which selects that day's pair of times.
		int curWeekDay = LocalDateTime.now().getDayOfWeek();
		LocalTime curTime = LocalTime.now();

		LocalTime weekStart = null;

		LocalTime weekEnd = null;

		switch (curWeekDay) {
			case 1:
				weekStart = doNotDisturbPrimer.getMondayStart();
				weekEnd = doNotDisturbPrimer.getMondayEnd();
				break;
			case 2:
				weekStart = doNotDisturbPrimer.getTuesdayStart();
				weekEnd = doNotDisturbPrimer.getTuesdayEnd();
				break;
			case 3:
				weekStart = doNotDisturbPrimer.getWednesdayStart();
				weekEnd = doNotDisturbPrimer.getWednesdayEnd();
				break;
			case 4:
				weekStart = doNotDisturbPrimer.getThursdayStart();
				weekEnd = doNotDisturbPrimer.getThursdayEnd();
				break;
			case 5:
				weekStart = doNotDisturbPrimer.getFridayStart();
				weekEnd = doNotDisturbPrimer.getFridayEnd();
				break;
			case 6:
				weekStart = doNotDisturbPrimer.getSaturdayStart();
				weekEnd = doNotDisturbPrimer.getSaturdayEnd();
				break;
			case 7:
				weekStart = doNotDisturbPrimer.getSundayStart();
				weekEnd = doNotDisturbPrimer.getSundayEnd();
				break;
			default:
				return false;
		}

		// A day without a start or end is DND all day.
		if (weekStart == null || weekEnd == null) {
			return true;
		}

		// True at or before the start and at or after the end: with 08:00 to 17:00, 12:00 gives
		// false, while 08:00 and 17:00 both give true.
		return !curTime.isAfter(weekStart) || !curTime.isBefore(weekEnd);
	}

	public static boolean isAlwaysInDnd(RDoNotDisturbPrimer doNotDisturbPrimer) {
		// Only start times are checked; a null start on every day means DND throughout, matching
		// the all-day rule above.
		return doNotDisturbPrimer != null && doNotDisturbPrimer.getMondayStart() == null && doNotDisturbPrimer.getTuesdayStart() == null
			&& doNotDisturbPrimer.getWednesdayStart() == null && doNotDisturbPrimer.getThursdayStart() == null && doNotDisturbPrimer.getFridayStart() == null
			&& doNotDisturbPrimer.getSaturdayStart() == null && doNotDisturbPrimer.getSundayStart() == null;
	}

	public static boolean isNeverInDnd(RDoNotDisturbPrimer doNotDisturbPrimer) {
		if (doNotDisturbPrimer == null) {
			return true;
		}
		// Builds 00:00:00.000 and 23:59:59.999 of today as local times; a day matches only when
		// its start and end equal these exactly.
		LocalTime midnight = DateTime.now().withTimeAtStartOfDay().toLocalTime();
		LocalTime almostMidnight = DateTime.now().withTimeAtStartOfDay().plusHours(24).minusMillis(1).toLocalTime();

		// Every day needs a start time, and every day's times are compared with a full-day
		// window.
		return doNotDisturbPrimer.getMondayStart() != null && doNotDisturbPrimer.getTuesdayStart() != null && doNotDisturbPrimer.getWednesdayStart() != null && doNotDisturbPrimer.getThursdayStart() != null && doNotDisturbPrimer.getFridayStart() != null &&
				doNotDisturbPrimer.getThursdayStart() != null && doNotDisturbPrimer.getFridayStart() != null && doNotDisturbPrimer.getSaturdayStart() != null && doNotDisturbPrimer.getSundayStart() != null &&
				midnight.equals(doNotDisturbPrimer.getMondayStart()) && almostMidnight.equals(doNotDisturbPrimer.getMondayEnd()) &&
				midnight.equals(doNotDisturbPrimer.getTuesdayStart()) && almostMidnight.equals(doNotDisturbPrimer.getTuesdayEnd()) &&
				midnight.equals(doNotDisturbPrimer.getWednesdayStart()) && almostMidnight.equals(doNotDisturbPrimer.getWednesdayEnd()) &&
				midnight.equals(doNotDisturbPrimer.getThursdayStart()) && almostMidnight.equals(doNotDisturbPrimer.getThursdayEnd()) &&
				midnight.equals(doNotDisturbPrimer.getFridayStart()) && almostMidnight.equals(doNotDisturbPrimer.getFridayEnd()) &&
				midnight.equals(doNotDisturbPrimer.getSaturdayStart()) && almostMidnight.equals(doNotDisturbPrimer.getSaturdayEnd()) &&
				midnight.equals(doNotDisturbPrimer.getSundayStart()) && almostMidnight.equals(doNotDisturbPrimer.getSundayEnd());
	}
}
