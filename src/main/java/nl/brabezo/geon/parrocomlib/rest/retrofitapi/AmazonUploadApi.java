/*
 * Sends a multipart POST to the Retrofit base URL itself, with each map entry sent as one named
 * part.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface AmazonUploadApi {
    @Multipart
    @POST("./")
    public Call<Response<Void>> postAmazon(@PartMap Map<String, RequestBody> files);
}
