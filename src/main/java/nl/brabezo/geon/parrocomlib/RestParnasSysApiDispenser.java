/*
 * Serves Retrofit proxies for the current environment's getParnassysRestUrl with /rest/v1/
 * appended. A static map caches one proxy per interface, keyed by canonical class name. A single
 * adapter is shared by all of them and is built on first use with BasicAuthParnasSysInterceptor,
 * ErrorInterceptor and an HTTP logger, in that order. resetEnvironment forces both the adapter and
 * the proxies to be rebuilt on the next request.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.HashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.rest.ErrorInterceptor;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestParnasSysApiDispenser {

    private static Map<String, Object> restApiInstances;

    private static Retrofit restAdapter;

    private static OkHttpClient okHttpClient;

    public static <T> T getRestApi(Class<T> clazz) {
        if (restApiInstances == null)
            restApiInstances = new HashMap<>();
        Object instance = restApiInstances.get(clazz.getCanonicalName());
        if (instance != null)
            return (T) instance;

        // The base URL and the logging level are fixed when this branch runs; changing the
        // environment later has no effect until resetEnvironment is called.
        if (restAdapter == null) {
            // In productie omgeving geen logging
            HttpLoggingInterceptor.Level logLevel;
            // The name comparison ignores case; any environment that is not production logs
            // request and response bodies.
            if (GeonEnvironment.PRODUCTIE.getName().equalsIgnoreCase(Constants.getCurrentEnvironment().getName()))
                logLevel = HttpLoggingInterceptor.Level.NONE;
            else
                logLevel = HttpLoggingInterceptor.Level.BODY;
            // The authentication interceptor goes first so that the error and logging interceptors
            // see the request it has built.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Authenticatie toevoegen:
            builder.addInterceptor(BasicAuthParnasSysInterceptor.getInstance())
                    .addInterceptor(ErrorInterceptor.getInstance())
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel));

            // Stored so that getHttpClient can hand the same client to code that calls the server
            // without Retrofit.
            okHttpClient = builder.build();

            // Retrofit adapter builden
            restAdapter = new Retrofit.Builder().baseUrl(Constants.getCurrentEnvironment()
                    .getParnassysRestUrl() + "/rest/v1/").client
                    (okHttpClient).addConverterFactory(NullOnEmptyConverterFactory.getInstance()).addConverterFactory(JacksonObjectMapperFactory.getConverterFactory()).build();
        }

        // Rest api aanmaken
        T svc = restAdapter.create(clazz);

        // Opslaan voor later gebruik
        restApiInstances.put(clazz.getCanonicalName(), svc);
        return svc;
    }

    /**
     * The cache is cleared before it is dropped, so no caller holding the old map still sees stale
     * proxies in it.
     */
    public static void resetEnvironment() {
        if (restApiInstances != null)
            restApiInstances.clear();
        restApiInstances = null;
        restAdapter = null;
    }


    /**
     * Null until getRestApi has built an adapter at least once.
     */
    public static OkHttpClient getHttpClient() {
        return okHttpClient;
    }
}
