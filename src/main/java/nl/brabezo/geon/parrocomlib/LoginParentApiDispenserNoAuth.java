/*
 * Hands out Retrofit service proxies for the current environment's login host without
 * authorization, caching one proxy per interface behind one lazily built adapter. Each call to
 * createAdapter builds a new client and adapter for the given login URL, adding the user agent,
 * error handling without logoff, and body logging outside production. resetEnvironment drops the
 * cache and the adapter.
 */
package nl.brabezo.geon.parrocomlib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;
import nl.brabezo.geon.parrocomlib.rest.NoLogoffErrorInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class LoginParentApiDispenserNoAuth {

    private static Retrofit loginAdapter;
    private static Map<String, Object> loginApiInstances = null;

    /**
     * Returns the cached proxy for the interface if there is one; otherwise it creates the proxy
     * on the shared adapter, first building that adapter from the current environment's login host
     * if needed.
     */
    public static <T> T getLoginApi(Class<T> type, Context context) {
        if(loginApiInstances == null) {
            loginApiInstances = new HashMap<>();
        }
        Object instance = loginApiInstances.get(type.getCanonicalName());
        if (instance!=null){
            return (T)instance;
        }

        if (loginAdapter == null) {
            loginAdapter = createAdapter(Constants.getCurrentEnvironment().getLogin());
        }
        instance = loginAdapter.create(type);
        loginApiInstances.put(type.getCanonicalName(), instance);
        return (T)instance;
    }

    /**
     * A Retrofit adapter for the given login host, without authorization.
     */
    static Retrofit createAdapter(String loginUrl) {
        // The log level follows the current environment, not the loginUrl argument, so an adapter
        // for another host still logs unless the current environment is production.
        HttpLoggingInterceptor.Level logLevel;
        if (GeonEnvironment.PRODUCTIE.getName().equalsIgnoreCase(Constants.getCurrentEnvironment().getName())){
            logLevel = HttpLoggingInterceptor.Level.NONE;
        } else {
            logLevel =HttpLoggingInterceptor.Level.BODY;
        }
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(NoLogoffErrorInterceptor.getInstance())
                .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel));
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        return new Retrofit.Builder()
                .baseUrl(loginUrl + "/")
                .client(okHttpClient)
                .addConverterFactory(NullOnEmptyConverterFactory.getInstance())
                .addConverterFactory(JacksonObjectMapperFactory.getConverterFactory())
                .build();
    }

    /**
     * The next getLoginApi call rebuilds the adapter from whatever environment is current at that
     * time.
     */
    public static void resetEnvironment() {
        if(loginApiInstances != null) {
            loginApiInstances.clear();
        }
        loginApiInstances = null;

        loginAdapter = null;
    }
}
