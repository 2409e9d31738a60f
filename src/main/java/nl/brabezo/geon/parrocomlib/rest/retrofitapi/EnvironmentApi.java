/*
 * Fetches the available environments from restendpoints as a plain list, not a LinkableWrapper.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;

import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;

import retrofit2.Call;
import retrofit2.http.GET;

public interface EnvironmentApi {
    @GET("restendpoints")
    public Call<List<ParroEnvironment>> retrieve();
}
