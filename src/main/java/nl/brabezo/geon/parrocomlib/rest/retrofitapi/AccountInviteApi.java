/*
 * Retrofit interface for invitation codes: looking up and accepting a code, and, for a child in a
 * group, fetching guardian email suggestions and requesting a code tied to an email address. Each
 * method returns an unexecuted Call that the caller must execute or enqueue.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountInviteApi {
    @GET("account/invite/{code}")
    public Call<RGroupChildPrimer> retrieve(@Path("code") String code);

    /**
     * Accepting is a GET keyed only by the code in the path, so no body is sent.
     */
    @GET("account/invite/accept/{code}")
    public Call<Response<Void>> acceptCode(@Path("code") String code);

    @GET("group/{group_id}/groupchild/{group_child_id}/invite/emailsuggestions")
    public Call<LinkableWrapper<RParnasSysGuardian>> getEmailSuggestions(@Path("group_id") Long groupId, @Path("group_child_id") Long groupChildId);

    /**
     * The address travels in the email query parameter, next to the two path ids, not inside the
     * posted String body.
     */
    @POST("group/{group_id}/groupchild/{group_child_id}/invite")
    public Call<RGroupChildPrimer> getInvitationCodeWithMail(@Body String body, @Path("group_id") Long groupId, @Path("group_child_id") Long groupChildId, @Query("email") String email);
}
