/*
 * Hands out Retrofit service proxies for a storage host, one per interface type, all sharing one
 * lazily built Retrofit adapter and OkHttp client held in static fields. getRestApi builds the
 * adapter against the current endpoint on first use. resetEnvironment drops both the adapter and
 * the proxy cache when the endpoint changes, so the next call rebuilds them against the new host.
 */
package nl.brabezo.geon.parrocomlib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.brabezo.geon.parrocomlib.rest.ErrorInterceptor;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class AmazonRestApiDispenser {

    private static Retrofit restAdapter;
    /**
     * Retrofit rejects a base URL that does not end in '/', so any value passed to
     * resetEnvironment needs the trailing slash too.
     */
    private static String endpoint = "https://storage-dev.example/";

    /**
     * Keyed by the interface's canonical name; stays null until the first getRestApi call.
     */
    private static Map<String, Object> restApiInstances = null;
    private static OkHttpClient okHttpClient;

    public static <T> T getRestApi(Class<T> type, Context context) {
        if(restApiInstances == null) {
            restApiInstances = new HashMap<>();
        }
        Object instance = restApiInstances.get(type.getCanonicalName());
        if (instance!=null){
            return (T)instance;
        }


        if (restAdapter == null) {
            HttpLoggingInterceptor.Level logLevel;

            if (GeonEnvironment.PRODUCTIE.getName().equalsIgnoreCase(Constants.getCurrentEnvironment().getName())){
                logLevel = HttpLoggingInterceptor.Level.NONE;
            } else {
                logLevel = HttpLoggingInterceptor.Level.BODY;
            }

            // With redirects off, a 3xx reply is handed back as the response instead of being
            // followed.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                    .followRedirects(false);

            okHttpClientBuilder.addInterceptor(ErrorInterceptor.getInstance())
                               .readTimeout(60L, TimeUnit.SECONDS)
                               .writeTimeout(60L, TimeUnit.SECONDS);

            AmazonRestApiDispenser.okHttpClient = okHttpClientBuilder.build();

            // Retrofit asks converter factories in the order they were added, so the null-on-empty
            // factory gets the first chance at each body.
            restAdapter = new Retrofit.Builder()
                    .baseUrl(endpoint)
                    .client(okHttpClient)
                    .addConverterFactory(NullOnEmptyConverterFactory.getInstance())
                    .addConverterFactory(JacksonObjectMapperFactory.getConverterFactory())
                    .build();
        }

        instance = restAdapter.create(type);
        restApiInstances.put(type.getCanonicalName(), instance);
        return (T)instance;
    }

    public static void resetEnvironment(String newEndpoint) {
        if (!newEndpoint.equals(endpoint)) {
            endpoint = newEndpoint;
            if(restApiInstances != null) {
                restApiInstances.clear();
            }
            restApiInstances = null;
            restAdapter = null;
        }
    }

    /**
     * Null until the first getRestApi call. resetEnvironment does not clear it, so after a reset
     * it returns the old client until the next getRestApi rebuilds it.
     */
    public static OkHttpClient getHttpClient() { return okHttpClient; }

    public static String getEndPoint() { return endpoint; }
}
