/*
 * Offers one static hook from a Retrofit response to a RetrofitError; it returns null.
 */
package nl.brabezo.geon.parrocomlib.util;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

import retrofit2.Response;

public class ErrorUtil {

	public static RetrofitError parseError(Response response) {
		return null;
	}

}
