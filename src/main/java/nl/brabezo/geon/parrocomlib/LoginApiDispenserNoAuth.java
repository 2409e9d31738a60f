/*
 * Builds one Retrofit adapter lazily for the current environment's login URL and keeps one service
 * proxy per interface. Callers share these until resetEnvironment clears both the adapter and the
 * proxies.
 */
package nl.brabezo.geon.parrocomlib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/**
 * Hands out cached Retrofit services for the ParnasSys login host of the current environment,
 * without authorization. Teachers and ParnasSys guardians get and refresh their OAuth2 tokens here.
 */
public class LoginApiDispenserNoAuth {

    private static Retrofit loginAdapter;
    private static Map<String, Object> loginApiInstances = null;

    public static <T> T getLoginApi(Class<T> type, Context context) {
        if(loginApiInstances == null) {
            loginApiInstances = new HashMap<>();
        }
        // The interface's canonical name is the cache key, so every call with the same interface
        // returns the same proxy; the cast holds because a key is only filled with a proxy made
        // for that type.
        Object instance = loginApiInstances.get(type.getCanonicalName());
        if (instance!=null){
            return (T)instance;
        }

        if (loginAdapter == null) {
            loginAdapter = LoginParentApiDispenserNoAuth.createAdapter(Constants.getCurrentEnvironment().getParnassysLoginUrl());
        }
        instance = loginAdapter.create(type);
        loginApiInstances.put(type.getCanonicalName(), instance);
        return (T)instance;
    }

    /**
     * Drops the cached services and adapter so the next call rebuilds them for the current
     * environment's ParnasSys login URL.
     */
    public static void resetEnvironment() {
        if(loginApiInstances != null) {
            loginApiInstances.clear();
        }
        loginApiInstances = null;

        loginAdapter = null;
    }
}
