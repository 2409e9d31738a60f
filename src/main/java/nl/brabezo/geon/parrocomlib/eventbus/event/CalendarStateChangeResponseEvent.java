/*
 * Outcome message for a commitment status change: one constructor fills only the status and the
 * other fills only the error. When a non-null argument is given, exactly one of the two getters
 * returns a non-null value.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;

public class CalendarStateChangeResponseEvent {

    private RetrofitError retrofitError;

    private RCalendarItemCommitmentStatusObject commitmentStatusObject;

    public CalendarStateChangeResponseEvent(RCalendarItemCommitmentStatusObject commitmentStatusObject) {

        this.commitmentStatusObject = commitmentStatusObject;
    }

    /**
     * Failure form: getCommitmentStatus returns null for events built this way.
     */
    public CalendarStateChangeResponseEvent(RetrofitError retrofitError) {

        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {

        return retrofitError;
    }

    public RCalendarItemCommitmentStatusObject getCommitmentStatus() {

        return commitmentStatusObject;
    }
}
