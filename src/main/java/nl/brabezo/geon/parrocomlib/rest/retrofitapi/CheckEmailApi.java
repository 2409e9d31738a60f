/*
 * Checks email availability with a GET whose query parameters all come from the options map.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CheckEmailApi {
    @GET("account/emailavailable")
    public Call<Response<Void>> check(@QueryMap Map<String, String> options);
}
