/*
 * Replies to an auto-invite request the same way AutoInviteAmountResponseEvent does. The
 * constructor used decides whether getAmount or getError returns a value; the other returns null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RAutoInviteCount;

public class AutoInviteResponseEvent {

    private RetrofitError error;
    private RAutoInviteCount amount;

    /**
     * @param amount RAutoInviteCount with number of personal queued invites.
     */
    public AutoInviteResponseEvent(RAutoInviteCount amount) {
        this.amount = amount;
    }

    public AutoInviteResponseEvent(RetrofitError error) {
        this.error = error;
    }

    public RAutoInviteCount getAmount() {
        return amount;
    }

    public RetrofitError getError() {
        return error;
    }
}
