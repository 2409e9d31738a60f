/*
 * OkHttp interceptor that stamps each outgoing request with an Authorization header from
 * Utils.createAuthHeader, the user agent, an optional role header and the geon version 56 vendor
 * media type. It rewraps any body so that the body carries the same media type.
 */
package nl.brabezo.geon.parrocomlib;

import java.io.IOException;

import nl.brabezo.geon.parrocomlib.util.Utils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class BasicAuthInterceptor implements Interceptor {
    private final Object objectLock = new Object();
    private static BasicAuthInterceptor instance;

    public static BasicAuthInterceptor getInstance() {
        if (instance == null) {
            instance = new BasicAuthInterceptor();
        }
        return instance;
    }

    private BasicAuthInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // Built on every request rather than once.
        String authorizationHeader = Utils.createAuthHeader(null);
        // header() replaces earlier values of the same name, so the second Accept overrides
        // application/json and only the vendor type is sent.
        builder.method(originalRequest.method(), originalRequest.body())
                .header("Accept", "application/json")
                .header("User-Agent", Constants.getFormattedDeviceAppNameAndVersion())
                .header("Authorization", authorizationHeader)
                .header("Content-Type","application/vnd.brabezo.geon+json;version=56")
                .header("Accept","application/vnd.brabezo.geon+json;version=56");
        String role = Constants.getAuthRole(null);
        // The role header is left out when no role is stored or the role is empty.
        if(role!=null && !role.isEmpty()){
            builder.header("parro-Authorization-Role", role);
        }

        // The body is copied into a new RequestBody whose own content type is the vendor type.
        // OkHttp takes Content-Type from a body's type when it has one, and that would otherwise
        // replace the header set above.
        if (originalRequest.body() != null) {
            MediaType mt = MediaType.parse("application/vnd.brabezo.geon+json;version=56");
            mt.charset(null);
            RequestBody oldreq = originalRequest.body();
            Buffer buf = new Buffer();
            // The whole body is read into memory here.
            oldreq.writeTo(buf);
            byte[] b = buf.readByteArray();
            RequestBody newbody = RequestBody.create(mt, b);
            builder.method(originalRequest.method(), newbody);
        }
        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
