/*
 * OkHttp interceptor that asks for the latest ParnasSys contract by setting Content-Type and
 * Accept to the version=latest vendor type, plus the user agent. It adds no authorization and
 * leaves the body as it is.
 */
package nl.brabezo.geon.parrocomlib;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicLatestInterceptor implements Interceptor {
    private static String LATESTVERSION = "application/vnd.brabezo.parnassys+json;version=latest";

    private static BasicLatestInterceptor instance;

    public static BasicLatestInterceptor getInstance() {
        if (instance == null) {
            instance = new BasicLatestInterceptor();
        }
        return instance;
    }

    private BasicLatestInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        // header() replaces any Content-Type or Accept the request already had rather than adding
        // a second value.
        builder.method(originalRequest.method(), originalRequest.body())
                .header("Content-Type", LATESTVERSION)
                .header("Accept", LATESTVERSION)
                .header("User-Agent", Constants.getFormattedDeviceAppNameAndVersion());

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
