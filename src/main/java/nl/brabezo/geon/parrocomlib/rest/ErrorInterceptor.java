/*
 * Turns every unsuccessful HTTP response into a thrown RetrofitError carrying a localized message
 * and, when the body parses, the server's ErrorReport. Successful responses pass through
 * unchanged. A 401 may also mark the requesting account invalid and post a logoff or token-refresh
 * event; shouldLogoff governs this step so subclasses can switch it off. Version errors named in
 * the report post a VersionNotSupportedEvent before the message is chosen.
 */
package nl.brabezo.geon.parrocomlib.rest;

import android.accounts.Account;

import java.io.IOException;
import java.net.HttpURLConnection;

import nl.brabezo.cobra.restcontract.model.ErrorReport;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.enums.AppVersion;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TokenRefreshServiceNotActiveEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VersionNotSupportedEvent;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.GeonError;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ErrorInterceptor implements Interceptor{
    private static ErrorInterceptor instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static ErrorInterceptor getInstance() {
        if (instance == null) instance = new ErrorInterceptor();
        return instance;
    }

    /**
     * Protected so a subclass can override shouldLogoff.
     */
    protected ErrorInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response.isSuccessful()) {
            return response;
        }
        int messageId;
        String auth;
        // Picks a fallback message resource from the status code; it is replaced below when the
        // error body names a known application error.
        switch (response.code()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                messageId = R.string.ErrorReport_Unauthorized;
                // Stores the WWW-Authenticate challenge when present.
                if (response.header("www-authenticate") != null) {
                    Constants.setUnauthorizedReason(response.header("www-authenticate"));
                }
                if (shouldLogoff()) {
                    // The Authorization header value is stripped of its Basic or Bearer prefix and
                    // used to find the account, first by stored auth value, then by access token.
                    auth = request.header("Authorization");
                    Account account = null;
                    if (auth != null) {
                        auth = auth.replace("Basic ", "");
                        auth = auth.replace("Bearer ", "");
                        account = Constants.getAccountByAuth(auth);
                        if (account == null) {
                            account = Constants.getAccountByAccessToken(auth);
                        }
                    }
                    //als we een account hadden en deze was niet ongeldig;
                    if (account != null && !Constants.isInvalidAccount(account)) {
                        // When refresh is available, the account is marked invalid and the reason
                        // recorded: expired when the days-left header is 0, otherwise 1 for
                        // teacher accounts and 2 for others. A LogoffEvent is then posted. Without
                        // refresh, a TokenRefreshServiceNotActiveEvent is posted.
                        if (OAuth2AccountRepo.getInstance().isAccountRefreshAvailable(account)) {
                            Constants.setAccountInvalid(account);
                            if (isAccountExpired(response)) {
                                Constants.setAccountHasExpired(true);
                            } else if (Constants.isTeacher(account)) {
                                Constants.setAccountUnauthorized(1);
                            } else {
                                Constants.setAccountUnauthorized(2);
                            }

                            BusProvider.getInstance().post(new LogoffEvent(account.name));
                        } else {
                            BusProvider.getInstance().post(new TokenRefreshServiceNotActiveEvent());
                        }
                    }
                }
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                messageId = R.string.SERVICE_UNAVAILABLE;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                messageId = R.string.ErrorReport_Forbidden;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                messageId = R.string.ErrorReport_NotFound;
                break;
            default:
                messageId = R.string.UNKNOWN;
                break;
        }

        // Stays null when the body cannot be read as an ErrorReport.
        ErrorReport errorReport = null;

        try {
            // Any failure here, such as an unparseable body or a null application error, lands in
            // the catch and keeps the status-based message. The report may already be set when a
            // later step fails.
            errorReport = JacksonObjectMapperFactory.getMapper().readValue(response.body().byteStream(), ErrorReport.class);
            if (errorReport.getApplicationError().equals(GeonError.VERSIONING_TE_OUD.name()) ||
                    errorReport.getApplicationError().equals(GeonError.VERSIONING_TOO_OLD.name())) {
                BusProvider.getInstance().post(new VersionNotSupportedEvent(AppVersion.TOO_OLD));
            } else if (errorReport.getApplicationError().equals(GeonError.VERSIONING_TE_NIEUW.name()) ||
                    errorReport.getApplicationError().equals(GeonError.VERSIONING_TOO_NEW.name())) {
                BusProvider.getInstance().post(new VersionNotSupportedEvent(AppVersion.TOO_NEW));
            }

            // Maps the resolved error's name to the string resource id of the same name.
            GeonError error = GeonError.resolve(errorReport);
            messageId = Utils.getId(error.name(), R.string.class);
        } catch (Exception e) {
            // Ignored: fall back to the message based on the status code
        }
        // auth is reused to hold the localized message text.
        auth = Constants.getString(messageId);

        // Throwing is allowed because RetrofitError extends IOException, which intercept declares;
        // the caller sees a failed call instead of a response.
        throw new RetrofitError(auth, response, errorReport);
    }

    /**
     * Expired only when the header is exactly "0"; a missing header or any other value counts as
     * not expired.
     */
    private boolean isAccountExpired(Response response) {
        boolean isExpired = false;

        if (response != null) {
            String verifyString = response.headers().get("parro-verification-days-left");
            isExpired = "0".equals(verifyString);
        }
        return isExpired;
    }

    /**
     * Hook for subclasses; true means 401 responses run the logoff handling.
     */
    protected boolean shouldLogoff() {
        return true;
    }
}
