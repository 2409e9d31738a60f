/*
 * Result of fetching account settings. The success constructor sets only the RAccountSettings, and
 * the failure constructor sets only the RetrofitError. The other field is left null for the
 * receiver to test.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;

public class GetAccountSettingsResponseEvent {
    private RetrofitError retrofitError;

    private RAccountSettings accountSettings;

    public GetAccountSettingsResponseEvent(RAccountSettings accountSettings) {
        this.accountSettings = accountSettings;
    }

    public GetAccountSettingsResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RAccountSettings getAccountSettings() {
        return accountSettings;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
