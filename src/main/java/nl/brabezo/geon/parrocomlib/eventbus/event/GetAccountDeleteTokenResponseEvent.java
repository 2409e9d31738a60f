/*
 * Result of requesting an account delete token. One constructor stores the token and the other the
 * RetrofitError, and the field not set stays null. A non-null getRetrofitError therefore marks a
 * failed request.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.RAccountDeleteToken;

public class GetAccountDeleteTokenResponseEvent {
    private RetrofitError retrofitError;

    private RAccountDeleteToken accountDeleteToken;

    public GetAccountDeleteTokenResponseEvent(RAccountDeleteToken accountDeleteToken) {
        this.accountDeleteToken = accountDeleteToken;
    }

    public GetAccountDeleteTokenResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }

    public RAccountDeleteToken getAccountDeleteToken() {
        return accountDeleteToken;
    }
}
