/*
 * OkHttp interceptor for the ParnasSys API that attaches a bearer token, first refreshing the
 * stored tokens when they are close to expiry. It also sets the user agent, an optional role
 * header and the ParnasSys version 35 vendor media type. A caller can supply its own token through
 * an Authorization header on the request; that token then replaces the stored one, and a non-empty
 * override suppresses the role header.
 */
package nl.brabezo.geon.parrocomlib;

import java.io.IOException;

import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.joda.time.DateTime;

public class BasicAuthParnasSysInterceptor implements Interceptor {
    private final Object objectLock = new Object();
    private static BasicAuthParnasSysInterceptor instance;

    public static BasicAuthParnasSysInterceptor getInstance() {
        if (instance == null) {
            instance = new BasicAuthParnasSysInterceptor();
        }
        return instance;
    }

    private BasicAuthParnasSysInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();

        String accessToken;
        // The lock makes the expiry check, the refresh and the token read one step. Concurrent
        // requests through this instance therefore never refresh at the same time, and each one
        // reads the token only after any refresh has finished.
        synchronized (objectLock) {
            DateTime expireDate = Constants.getAccessTokenExpireDate(null);

            // Refreshes once expiry is within tokenExpirationMinutes of now: with a margin of 5, a
            // token expiring at 12:00 is refreshed from 11:55 on. A null expiry date skips the
            // refresh.
            if (expireDate != null &&
                    expireDate.minusMinutes(Constants.tokenExpirationMinutes).isBeforeNow()) {
                OAuth2AccountRepo.getInstance().refreshTokens(null);
            }
            accessToken = Constants.getAccessToken(null);
        }
        // The supplied value is a raw token, because "Bearer " is prefixed below: a header of abc
        // is sent as Bearer abc.
        String overrideAuthorizationHeader = originalRequest.header("Authorization");
        if(overrideAuthorizationHeader!=null){
            accessToken = overrideAuthorizationHeader;
        }
        accessToken = "Bearer "+accessToken;
        Request.Builder builder = originalRequest.newBuilder();

        builder.method(originalRequest.method(), originalRequest.body())
                .header("Authorization", accessToken)
                .header("Accept", "application/json")
                .header("User-Agent", Constants.getFormattedDeviceAppNameAndVersion())
                .header("Content-Type","application/vnd.brabezo.parnassys+json;version=35")
                .header("Accept","application/vnd.brabezo.parnassys+json;version=35");

        String role = Constants.getAuthRole(null);
        // An empty override still gets the role header; only a non-empty one drops it.
        if (role!=null && !role.isEmpty() && (overrideAuthorizationHeader==null || overrideAuthorizationHeader.isEmpty()) ){
            builder.header("parro-Authorization-Role", role);
        }


        // Rewrapped so the body's own content type matches the vendor type set above; the whole
        // body is buffered in memory.
        if (originalRequest.body() != null) {
            MediaType mt = MediaType.parse("application/vnd.brabezo.parnassys+json;version=35");
            mt.charset(null);
            RequestBody oldreq = originalRequest.body();
            Buffer buf = new Buffer();
            oldreq.writeTo(buf);
            byte[] b = buf.readByteArray();
            RequestBody newbody = RequestBody.create(mt, b);
            builder.method(originalRequest.method(), newbody);
        }

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
