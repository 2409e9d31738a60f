/*
 * Keeps the same lazy per-interface proxy cache as RestApiDispenser, but with static state of its
 * own, so resetting one dispenser does not touch the other. Its client uses the no-auth and
 * no-logoff interceptors and a 60-second read timeout in place of the OkHttp default. The proxies
 * target the main REST base URL with the same two converter factories.
 */
package nl.brabezo.geon.parrocomlib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;
import nl.brabezo.geon.parrocomlib.rest.NoLogoffErrorInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestApiDispenserNoAuth
{

	private static Map<String, Object> restApiInstances;

	private static Retrofit restAdapter;

	private static OkHttpClient okHttpClient;
	public static <T> T getRestApi(Class<T> clazz, Context context)
	{
		if (restApiInstances == null)
			restApiInstances = new HashMap<>();

		// On a cache hit the earlier proxy comes back, so the client settings below apply only to
		// proxies built since the last reset.
		Object instance = restApiInstances.get(clazz.getCanonicalName());
		if (instance != null)
			return (T) instance;

		if (restAdapter == null)
		{
			// In productie omgeving geen logging
			HttpLoggingInterceptor.Level logLevel;
			if (GeonEnvironment.PRODUCTIE.getName().equalsIgnoreCase(Constants.getCurrentEnvironment().getName()))
				logLevel = HttpLoggingInterceptor.Level.NONE;
			else
				logLevel = HttpLoggingInterceptor.Level.BODY;
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Only the read timeout is raised; the connect and write timeouts keep their OkHttp
			// defaults.
			builder.readTimeout(60, TimeUnit.SECONDS);
			// Authenticatie toevoegen:
			builder.addInterceptor(BasicNoAuthInterceptor.getInstance())
					.addInterceptor(NoLogoffErrorInterceptor.getInstance())
					.addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel));

			// Kept static so that getNoAuthHttpClient returns the same client these proxies use.
			okHttpClient = builder.build();

			// Retrofit adapter builden
			restAdapter = new Retrofit.Builder().baseUrl(Constants.getCurrentEnvironment()
					.getRest() + "/rest/v1/").client(okHttpClient)
					.addConverterFactory(NullOnEmptyConverterFactory.getInstance())
					.addConverterFactory(JacksonObjectMapperFactory.getConverterFactory()).build();
		}

		// Rest api aanmaken
		T svc = restAdapter.create(clazz);

		// Opslaan voor later gebruik
		restApiInstances.put(clazz.getCanonicalName(), svc);
		return svc;
	}

	/**
	 * Call this after the environment changes: cached proxies stay bound to the adapter that holds
	 * the old base URL.
	 */
	public static void resetEnvironment()
	{
		if (restApiInstances != null)
			restApiInstances.clear();
		restApiInstances = null;
		restAdapter = null;
	}

	public static OkHttpClient getNoAuthHttpClient()
	{
		return okHttpClient;
	}
}
