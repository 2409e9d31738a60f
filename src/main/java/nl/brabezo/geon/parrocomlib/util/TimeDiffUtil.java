/*
 * Turns a timestamp into a localized "how long ago" text by picking the largest whole unit that is
 * at least 1: days, then hours, then minutes, then seconds. Times within a year of a fixed noon, 1
 * January 1970 marker give the "never" text.
 */
package nl.brabezo.geon.parrocomlib.util;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.Years;

public class TimeDiffUtil {

    /**
     * Built in the default time zone at noon, so the yearsBetween check is against local time.
     */
    private static DateTime BIGBANG = new DateTime(1970,1,1,12,0,0,0);

    private TimeDiffUtil() {
    }


    public static String TimeDiffFromNow(DateTime compareTime){
        DateTime now = new DateTime();

        // yearsBetween is zero for any time less than a full year before or after the marker, so
        // June 1970 also yields time_never.
        if(Years.yearsBetween(compareTime, BIGBANG).getYears() == 0)
            return Constants.getString(R.string.time_never);

        // Whole days only: 25 hours ago gives 1 and the singular unit, while 47 hours ago still
        // gives 1.
        Integer days = Days.daysBetween(compareTime, now).getDays();
        if (days >= 1) {

            if (days > 1)
                return days + " " + Constants.getString(R.string.time_days);
            else
                return days + " " + Constants.getString(R.string.time_day);
        }

        Integer hours = Hours.hoursBetween(compareTime, now).getHours();
        if (hours >= 1) {
            if (hours > 1)
                return hours + " " + Constants.getString(R.string.time_hours);
            else
                return hours + " " + Constants.getString(R.string.time_hour);
        }

        Integer minutes = Minutes.minutesBetween(compareTime, now).getMinutes();
        if (minutes >= 1) {
            if (minutes > 1)
                return minutes + " " + Constants.getString(R.string.time_minutes);
            else
                return minutes + " " + Constants.getString(R.string.time_minute);
        }

        Integer seconds = Seconds.secondsBetween(compareTime, now).getSeconds();
        // Example: 30 seconds ago gives "30" followed by the time_seconds text.
        if (seconds > 5)
            return seconds + " " + Constants.getString(R.string.time_seconds);

        seconds = Seconds.secondsBetween(compareTime, now).getSeconds();
        // Five seconds or less ends up here, and so does any future time, since all its counts are
        // negative and fail the earlier checks.
        if (seconds <= 5)
            return Constants.getString(R.string.time_now);

        return seconds + "  geleden";

    }


}
