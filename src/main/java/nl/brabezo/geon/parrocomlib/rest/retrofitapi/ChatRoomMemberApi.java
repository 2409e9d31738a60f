/*
 * Retrofit interface for the members of one chat room: paged listing, adding members wrapped in a
 * LinkableWrapper, and removing one member by id.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ChatRoomMemberApi {

    /**
     * The fixed sort=asc-memberbyrole parameter is sent on every call, and the attributeMap
     * entries follow it.
     */
    @GET("chatroom/{id}/chatroommember?sort=asc-memberbyrole")
    public Call<LinkableWrapper<RChatRoomMember>> retrieve(
            @Path("id") Long id,
            @Header("Range") RequestRange range,
            @QueryMap Map<String, String> attributeMap);

    @POST("chatroom/{id}/chatroommember")
    public Call<LinkableWrapper<RChatRoomMember>> post(
            @Path("id") Long id,
            @Body LinkableWrapper<RChatRoomMember> bean);

    /**
     * Returns Call<Void>, so a successful delete gives no body to read.
     */
    @DELETE("chatroom/{id}/chatroommember/{member_id}")
    public Call<Void> delete(@Path("id") Long id, @Path("member_id") Long memberId);
}
