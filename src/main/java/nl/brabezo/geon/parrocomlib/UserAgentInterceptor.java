/*
 * Copies each outgoing request with its User-Agent set to the app name and version from Constants,
 * then passes the copy down the OkHttp chain.
 */
package nl.brabezo.geon.parrocomlib;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets only the user agent, for clients that send no contract headers and no authorization.
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already present instead of adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", Constants.getFormattedDeviceAppNameAndVersion())
                .build();
        return chain.proceed(request);
    }
}
