/*
 * Hands out Retrofit service proxies for the environment endpoint from Constants, caching one
 * proxy per interface. All proxies share one lazily built adapter whose client adds the user
 * agent, error handling without logoff, and body logging outside production. resetEnvironment
 * drops the adapter and the cache, so the next call rebuilds against whatever endpoint Constants
 * then reports.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.HashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;
import nl.brabezo.geon.parrocomlib.rest.NoLogoffErrorInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class EnvironmentApiDispenser {
    private static Retrofit loginAdapter;
    /**
     * Keyed by the interface's canonical name; null until first use and again after a reset.
     */
    private static Map<String, Object> environmetApiInstances = null;

    public static <T> T getEnvironmentApi(Class<T> type) {
        if(environmetApiInstances == null) {
            environmetApiInstances = new HashMap<>();
        }
        Object instance = environmetApiInstances.get(type.getCanonicalName());
        if (instance!=null){
            return (T)instance;
        }

        if (loginAdapter == null) {
            HttpLoggingInterceptor.Level logLevel;
            // Compares display names case-insensitively, so only the production environment
            // silences logging and every other environment logs full bodies.
            if (GeonEnvironment.PRODUCTIE.getName().equalsIgnoreCase(Constants.getCurrentEnvironment().getName())){
                logLevel = HttpLoggingInterceptor.Level.NONE;
            } else {
                logLevel =HttpLoggingInterceptor.Level.BODY;
            }
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // OkHttp runs application interceptors in the order added, so the logger sees the
            // request after the two before it have changed it.
            okHttpClientBuilder
                    .addInterceptor(new UserAgentInterceptor())
                    .addInterceptor(NoLogoffErrorInterceptor.getInstance())
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel));
            OkHttpClient okHttpClient = okHttpClientBuilder.build();

            // The endpoint is read only when the adapter is built, and it must end in '/' for
            // Retrofit to accept it.
            loginAdapter = new Retrofit.Builder()
                    .baseUrl(Constants.getEnvironmentEndpoint())
                    .client(okHttpClient)
                    .addConverterFactory(NullOnEmptyConverterFactory.getInstance())
                    .addConverterFactory(JacksonObjectMapperFactory.getConverterFactory())
                    .build();
        }
        instance = loginAdapter.create(type);
        environmetApiInstances.put(type.getCanonicalName(), instance);
        return (T)instance;
    }

    public static void resetEnvironment() {
        if(environmetApiInstances != null) {
            environmetApiInstances.clear();
        }
        environmetApiInstances = null;

        loginAdapter = null;
    }
}
