/*
 * Retrofit interface for messages in one chat room: paged listing, posting, deleting, and
 * approving or rejecting a message. Every path is nested under the room id, and single messages
 * are addressed by an extra message id. Approve and reject set the Authorization and role headers
 * from their arguments on each call.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ChatMessageApi {

    @GET("chatroom/{id}/chatmessage")
    public Call<LinkableWrapper<RAbstractChatMessage>> retrieve(
            @Path("id") Long id,
            @Header("Range") RequestRange range,
            @QueryMap Map<String, String> attributeMap);

    /**
     * attributeMap adds query parameters to the post request, alongside the wrapped message in the
     * body.
     */
    @POST("chatroom/{id}/chatmessage")
    public Call<LinkableWrapper<RAbstractChatMessage>> post(
            @Path("id") Long id,
            @Body LinkableWrapper<RAbstractChatMessage> bean,
            @QueryMap Map<String, String> attributeMap);

    /**
     * Returns Call<Void>, while approve and reject declare Response<Void> as their body type.
     */
    @DELETE("chatroom/{id}/chatmessage/{message_id}")
    public Call<Void> delete(@Path("id") Long id, @Path("message_id") Long messageId);

    /**
     * Retrofit leaves out a header whose argument is null, so a null role sends only the
     * Authorization header.
     */
    @PUT("chatroom/{id}/chatmessage/{message_id}/approve")
    public Call<Response<Void>> approve(@Path("id") Long id,
                                        @Path("message_id") Long messageId,
                                        @Header("Authorization") String authorization,
                                        @Header("parro-Authorization-Role") String role);

    @PUT("chatroom/{id}/chatmessage/{message_id}/reject")
    public Call<Response<Void>> reject(@Path("id") Long id,
                                       @Path("message_id") Long messageId,
                                       @Header("Authorization") String authorization,
                                       @Header("parro-Authorization-Role") String role);

}
