/*
 * OkHttp interceptor for unauthenticated geon calls. It sets Content-Type and Accept to the geon
 * version 56 vendor type and adds the user agent, with no Authorization or role header, and passes
 * the body on unchanged.
 */
package nl.brabezo.geon.parrocomlib;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicNoAuthInterceptor implements Interceptor {
    private static BasicNoAuthInterceptor instance;

    public static BasicNoAuthInterceptor getInstance() {
        if (instance == null) {
            instance = new BasicNoAuthInterceptor();
        }
        return instance;
    }

    private BasicNoAuthInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        // Existing values of these headers are replaced, not added to.
        builder.method(originalRequest.method(), originalRequest.body())
                .header("Content-Type","application/vnd.brabezo.geon+json;version=56")
                .header("Accept","application/vnd.brabezo.geon+json;version=56")
                .header("User-Agent", Constants.getFormattedDeviceAppNameAndVersion());

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
