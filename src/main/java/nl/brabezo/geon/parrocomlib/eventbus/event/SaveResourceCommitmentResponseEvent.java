/*
 * Outcome of saving a resource commitment, holding the saved commitment primer on success or a
 * RetrofitError handed to the superclass on failure.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;

public class SaveResourceCommitmentResponseEvent extends AbstractResponseFailedEvent {

    private RCalendarItemResourceCommitmentPrimer commitmentPrimer;

    /**
     * Builds a response with neither commitment nor error, leaving commitmentPrimer null.
     */
    public SaveResourceCommitmentResponseEvent() {
    }

    public SaveResourceCommitmentResponseEvent(RCalendarItemResourceCommitmentPrimer commitmentPrimer) {
        this.commitmentPrimer = commitmentPrimer;
    }

    public SaveResourceCommitmentResponseEvent(RetrofitError retrofitError) {
        super(retrofitError);
    }

    public RCalendarItemResourceCommitmentPrimer getCommitmentPrimer() {
        return this.commitmentPrimer;
    }
}
