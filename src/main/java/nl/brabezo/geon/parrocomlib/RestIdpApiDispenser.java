/*
 * Builds and caches Retrofit service proxies for the current environment's getParnassysIdpRestUrl
 * with /rest/v1/ appended. Each interface is created once and then reused from a static map until
 * resetEnvironment clears it. The adapter and client behind them are also built only once. They
 * add BasicLatestInterceptor first, then ErrorInterceptor, then a body logger that is silenced in
 * production.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.HashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.rest.ErrorInterceptor;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestIdpApiDispenser {

    private static Map<String, Object> restApiInstances;

    private static Retrofit restAdapter;

    private static OkHttpClient okHttpClient;

    public static <T> T getRestApi(Class<T> clazz) {
        if (restApiInstances == null)
            restApiInstances = new HashMap<>();
        Object instance = restApiInstances.get(clazz.getCanonicalName());
        if (instance != null)
            return (T) instance;

        // Runs only on the first request after start-up or after a reset, so the environment is
        // read at that moment and not on every call.
        if (restAdapter == null) {
            // In productie omgeving geen logging
            HttpLoggingInterceptor.Level logLevel;
            // If the current environment's name matches PRODUCTIE's name in any letter case, the
            // level is NONE; every other environment logs full bodies.
            if (GeonEnvironment.PRODUCTIE.getName().equalsIgnoreCase(Constants.getCurrentEnvironment().getName()))
                logLevel = HttpLoggingInterceptor.Level.NONE;
            else
                logLevel = HttpLoggingInterceptor.Level.BODY;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Authenticatie toevoegen:
            builder.addInterceptor(BasicLatestInterceptor.getInstance())
                    .addInterceptor(ErrorInterceptor.getInstance())
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel));

            // Retrofit asks converter factories in the order they are added, so
            // NullOnEmptyConverterFactory is consulted before the Jackson converter.
            okHttpClient = builder.build();

            // Retrofit adapter builden
            restAdapter = new Retrofit.Builder().baseUrl(Constants.getCurrentEnvironment()
                    .getParnassysIdpRestUrl() + "/rest/v1/").client
                    (okHttpClient).addConverterFactory(NullOnEmptyConverterFactory.getInstance()).addConverterFactory(JacksonObjectMapperFactory.getConverterFactory()).build();
        }

        // Rest api aanmaken
        T svc = restAdapter.create(clazz);

        // Opslaan voor later gebruik
        restApiInstances.put(clazz.getCanonicalName(), svc);
        return svc;
    }

    /**
     * okHttpClient is left in place here; the next getRestApi call replaces it with a newly built
     * client.
     */
    public static void resetEnvironment() {
        if (restApiInstances != null)
            restApiInstances.clear();
        restApiInstances = null;
        restAdapter = null;
    }


    /**
     * Returns null before the first proxy is requested.
     */
    public static OkHttpClient getHttpClient() {
        return okHttpClient;
    }
}
