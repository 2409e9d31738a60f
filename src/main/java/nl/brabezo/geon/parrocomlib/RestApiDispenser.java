/*
 * Hands out Retrofit service proxies for the main REST base URL and keeps them in static fields
 * that all callers share. The first getRestApi call builds one OkHttpClient and one Retrofit
 * adapter, and later calls reuse them. resetEnvironment drops the cache and the adapter, so the
 * next call rebuilds both for whatever environment is current by then.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.HashMap;
import java.util.Map;

import nl.brabezo.geon.parrocomlib.rest.ErrorInterceptor;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestApiDispenser
{

	private static Map<String, Object> restApiInstances;

	private static Retrofit restAdapter;

	private static OkHttpClient okHttpClient;

	public static <T> T getRestApi(Class<T> clazz)
	{
		if (restApiInstances == null)
			restApiInstances = new HashMap<>();
		// Each interface gets one proxy, keyed by its canonical name, until a reset; the cast
		// holds because only create(clazz) results are stored under that key.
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
			// Interceptors run in the order they are added, so the body logger sees each request
			// after the auth and error interceptors have handled it.
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// Authenticatie toevoegen:
			builder.addInterceptor(BasicAuthInterceptor.getInstance())
			       .addInterceptor(ErrorInterceptor.getInstance())
			       .addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel));

			okHttpClient = builder.build();

			// Retrofit adapter builden
			restAdapter = new Retrofit.Builder().baseUrl(Constants.getCurrentEnvironment()
			                                                      .getRest() + "/rest/v1/").client
					(okHttpClient).addConverterFactory(NullOnEmptyConverterFactory.getInstance()).addConverterFactory(JacksonObjectMapperFactory.getConverterFactory()).build();
		}

		// Rest api aanmaken
		T svc = restAdapter.create(clazz);

		// Opslaan voor later gebruik
		restApiInstances.put(clazz.getCanonicalName(), svc);
		return svc;
	}

	public static void resetEnvironment()
	{
		if (restApiInstances != null)
			restApiInstances.clear();
		restApiInstances = null;
		restAdapter = null;
	}

	/**
	 * Null until the first adapter is built; resetEnvironment leaves this field holding the last
	 * client built.
	 */
	public static OkHttpClient getHttpClient()
	{
		return okHttpClient;
	}
}
