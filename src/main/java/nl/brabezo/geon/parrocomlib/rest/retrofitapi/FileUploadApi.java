/*
 * Requests upload preparation info with client and version fixed in the path. Each list entry is
 * sent as a repeated contentType parameter, for example
 * contentType=image/jpeg&contentType=video/mp4.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.fileupload.RFileUploadInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FileUploadApi {
    @GET("fileupload?client=ANDROID&version=2")
    public Call<LinkableWrapper<RFileUploadInfo>> prepare(@Query("contentType") List<String> contentType);
}
