/*
 * Retrofit interface for chat rooms and the data needed to set them up. It covers listing and
 * refreshing rooms, member suggestions, finding existing rooms for a child and a set of members,
 * teachers available for chat, organisations, creating rooms, changing settings, tracking read
 * state and asking for access. Each method returns an unexecuted Call.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChatRoomApi {

    @GET("chatroom")
    public Call<LinkableWrapper<RChatRoomPrimer>> retrieve(
            @Header("Range") RequestRange range, @QueryMap Map<String, String> attributeMap);

    @GET("chatroom/{id}")
    public Call<RChatRoomPrimer> refreshRoom(@Path("id") Long id);

    @GET("chatroom/{id}/membersuggestions")
    public Call<RChildGuardiansTeachers> getMemberSuggestionsForRoom(@Path("id") Long id);

    /**
     * Each id becomes a repeated member parameter, so child 3 with members [5, 8] gives
     * child=3&member=5&member=8. A null list adds no member parameters.
     */
    @GET("chatroom/existingrooms")
    public Call<RExistingChatRooms> getExistingChatrooms(@Query("child") Long mandatorId,
                                                         @Query("member") List<Long> childGuardianIds);

    /**
     * The fixed query asks for the RTeacher dtype plus contact permission and account status, and
     * the organisation code filter is appended from the argument.
     */
    @GET("teacher?dtype=identity.RTeacher&additional=allowguardiancontactteacher&additional=accountstatus")
    public Call<LinkableWrapper<RTeacher>> getAvailableTeachersForChat(@Query("organisation.code") String code);

    @GET("organisation")
    public Call<LinkableWrapper<ROrganisationPrimer>> getOrganisations();

    @POST("chatroom")
    public Call<LinkableWrapper<RChatRoomPrimer>> post(@Body LinkableWrapper<RChatRoomPrimer> bean);

    @PUT("chatroom/{id}/settings")
    public Call<RChatRoomSettings> setSettings(@Path("id") Long id, @Body RChatRoomSettings bean);

    /**
     * Read state is written with a PUT of the room primer and read back with a GET on the same
     * path, and both return a chat message.
     */
    @PUT("chatroom/{id}/read")
    public Call<RAbstractChatMessage> setMessagesRead(@Path("id") Long id, @Body RChatRoomPrimer bean);

    @GET("chatroom/{id}/read")
    public Call<RAbstractChatMessage> getMessagesRead(@Path("id") Long id);

    /**
     * A POST with a String body, where the room id selects the room to which access is requested.
     */
    @POST("chatroom/{id}/requestaccess")
    public Call<RChatRoomPrimer> requestAccess(@Body String bean, @Path("id") Long id);
}
