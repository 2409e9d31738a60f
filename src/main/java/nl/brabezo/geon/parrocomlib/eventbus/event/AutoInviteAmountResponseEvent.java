/*
 * Replies to an auto-invite count request with either an RAutoInviteCount or a RetrofitError.
 * Whichever constructor is used, the other field stays null, so receivers check getError first.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RAutoInviteCount;

public class AutoInviteAmountResponseEvent {

    private RetrofitError error;
    private RAutoInviteCount autoInviteCount;

    /**
     * @param autoInviteCount RAutoInviteCount with number of personal queued invites.
     */
    public AutoInviteAmountResponseEvent(RAutoInviteCount autoInviteCount) {
        this.autoInviteCount = autoInviteCount;
    }

    /**
     * Failure case: getAutoInviteCount returns null.
     */
    public AutoInviteAmountResponseEvent(RetrofitError error) {
        this.error = error;
    }

    public RAutoInviteCount getAutoInviteCount() {
        return autoInviteCount;
    }

    public RetrofitError getError() {
        return error;
    }
}
