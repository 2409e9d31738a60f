package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemReminder;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Calendar items are events on the server, so most calls use the "event" path while RSVP, timeslot
 * and commitment calls use "calendaritem".
 */
public interface CalendarApi {
    /**
     * These fragments are joined with "&" into fixed query strings below, so each must be a bare
     * "key=value" list.
     */
    public static final String CONST_QUERY_PARAM_TYPE = "type=event.RCalendarItemEvent";
    public static final String CONST_QUERY_PARAM_DTYPE = "dtype=event.RCalendarItemEventPrimer";
    public static final String QUERY_PARAM_GROUPING = "sort=desc-stream";
    /**
     * Repeating "additional" asks for several extra blocks in one request; the server reads it as
     * a multi-valued parameter.
     */
    public static final String QUERY_PARAM_EXTRA_INFO = "additional=rsvp&additional=commitment";
    /**
     * The same as QUERY_PARAM_EXTRA_INFO plus progress; retrieve uses this one, and the sync
     * adapter does not.
     */
    public static final String QUERY_PARAM_ALLOW_COMMITMENT = "additional=rsvp&additional=commitment&additional=progress";

    /**
     * Posts an RSVP for the given calendaritem
     * @param bean the bean to post to the server
     * @param calendarItemId the id of the CalendarItem to add the RSVP to
     * @return The server response
     */
    @POST("calendaritem/{id}/calendaritemrsvp")
    public Call<LinkableWrapper<RCalendarItemRSVPPrimer>> postRSVP(@Body LinkableWrapper<RCalendarItemRSVPPrimer> bean, @Path("id") Long calendarItemId);

    /**
     * Updates the given calendarItemRsvp
     * @param bean the updated RSVP
     * @param calendarItemId the id of the CalendarItem the RSVP belongs to
     * @param calendarItemRsvpId the id of the RSVP to update
     * @return The server response
     */
    @PUT("calendaritem/{id}/calendaritemrsvp/{rsvp_id}")
    public Call<RCalendarItemRSVPPrimer> putRSVP(@Body RCalendarItemRSVPPrimer bean, @Path("id") Long calendarItemId,
                                                 @Path("rsvp_id") Long calendarItemRsvpId);

    /**
     * Creates a new calendaritem
     * @param bean serlialized bean according to JsonAPI
     * @return The server response
     */
    @POST("event")
    public Call<LinkableWrapper<RCalendarItemEvent>> postCalendarItem(@Body LinkableWrapper<RCalendarItemEvent> bean);

    /**
     * marks multiple calendaritems as read
     * @param ids bean according to JsonAPI
     * @return The server response
     */
    @PUT("event/markcalendarasread")
    public Call<Response<Void>> markCalendarAsRead(@Body String ids);

    /**
     * updates the given calendaritem
     * @param itemId the id of the item to update
     * @param bean serlialized bean according to JsonAPI
     * @return The server response
     */
    @PUT("event/{id}?additional=readcount")
    public Call<RCalendarItemEvent> putCalendarItem(@Path("id") Long itemId, @Body RCalendarItemEvent bean,
                                                    @Query("silent") boolean silent);

    /**
     * Removes the timeslots in the list from the given calendaritem
     * @param calendarItemId the id of the CalendarItem to remove the timeslots from
     * @param ids The ids of the timeslots to remove in the format "id=<id1>&id=<id2>"
     * @return The server response
     */
    @DELETE("calendaritem/{id}/resource")
    public Call<Response<Void>> removeTimeslots(@Path("id") Long calendarItemId, @Query("id") List<Long> ids);

    /**
     * Creates a new "Vrijwilligerschat" (Chatroom between all volunteers and some teachers) for a given calendaritem
     * @param calendarItemId the id of the CalendarItem to create the chatroom for
     * @param bean serlialized bean according to JsonAPI
     * @return The server response
     */
    @POST("calendaritem/{id}/chatroom")
    public Call<RChatRoomPrimer> postVolunteerChatroom(@Path("id") Long calendarItemId, @Body RCalendarItemPrimer bean);

    /**
     * Adds the given timeslot to the given calendaritem
     * @param bean bean according to JsonAPI
     * @param calendarItemId the id of the CalendarItem to add the timeslot to
     * @return The server response
     */
    @POST("calendaritem/{id}/resource")
    public Call<LinkableWrapper<RCalendarItemTimeslotResource>> postTimeslot(@Body LinkableWrapper<RCalendarItemTimeslotResource> bean, @Path("id") Long calendarItemId);

    /**
     * Updates a given timeslot on a calendaritem
     * @param bean bean according to JsonAPI
     * @param calendarItemId the id of the CalendarItem the timeslot belongs to
     * @param calendarItemTimeslotId the id of the CalendarItemTimeslotResource to update
     * @return The server response
     */
    @PUT("calendaritem/{id}/resource/{resource_id}")
    public Call<RCalendarItemTimeslotResource> putTimeslot(@Body RCalendarItemTimeslotResource bean, @Path("id") Long calendarItemId, @Path("resource_id") Long calendarItemTimeslotId);

    /**
     * Deletes the given timeslot from the given calendaritem
     * @param calendarItemId the id of the CalendarItem to remove the timeslot from
     * @param calendarItemTimeslotId the id of the timeslot to remove
     * @return The server response
     */
    @DELETE("calendaritem/{id}/resource/{resource_id}")
    public Call<Response<Void>> deleteTimeslot(@Path("id") Long calendarItemId, @Path("resource_id") Long calendarItemTimeslotId);

    /**
     * Archives the calendar item with the given id
     * @param bean Empty body
     * @param calendarItemId the id of the CalendarItem to archive
     */
    @PUT("event/{id}/archive")
    public Call<Response<Void>> setArchived(@Body String bean, @Path("id") Long calendarItemId);

    /**
     * With silent set to true, the flag is sent as silent=true; otherwise silent=false is sent.
     * The body is empty because this is a PUT.
     */
    @PUT("event/{id}/cancel")
    public Call<Response<Void>> setCancelled(@Body String bean, @Path("id") Long calendarItemId, @Query("silent") boolean silent);

    /**
     * Marks a single item as read, unlike markCalendarAsRead, which takes the ids in its body.
     */
    @PUT("event/{id}/read")
    public Call<Response<Void>> setRead(@Body String bean, @Path("id") Long calendarItemId);

    /**
     * Lists the children that have no commitment yet on this calendar item.
     */
    @GET("calendaritem/{id}/uncommittedchildren")
    public Call<LinkableWrapper<RChildPrimer>> getUncommittedChildren(@Path("id") Long calendarItemId);

    /**
     * Commitments hang below a timeslot resource, so both the item id and the resource id are
     * needed.
     */
    @POST("calendaritem/{id}/resource/{resource_id}/commitment")
    public Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> postCommitment(@Body LinkableWrapper<RCalendarItemResourceCommitmentPrimer> bean, @Path("id") Long calendarItemId, @Path("resource_id") Long resourceId);

    @DELETE("calendaritem/{id}/resource/{resource_id}/commitment/{commitment_id}")
    public Call<Response<Void>> deleteCommitment(@Path("id") Long calendarItemId, @Path("resource_id") Long resourceId, @Path("commitment_id") Long commitmentId);

    @PUT("calendaritem/{id}/resource/{resource_id}/commitment/{commitment_id}")
    public Call<RCalendarItemResourceCommitmentPrimer> putCommitment(@Body RCalendarItemResourceCommitmentPrimer bean, @Path("id") Long calendarItemId, @Path("resource_id") Long resourceId, @Path("commitment_id") Long commitmentId);

    @GET("calendaritem/{id}/rsvpdetails")
    public Call<LinkableWrapper<RIdentityPrimer>> getDetails(@Path("id") Long calendarItemId);

    /**
     * The fixed type parameter narrows the RSVP details to guardian-child entries; the child query
     * filters them by mandator.
     */
    @GET("calendaritem/{id}/rsvpdetails?type=identity.RGuardianChildPrimer")
    public Call<LinkableWrapper<RGuardianChildPrimer>> getParentRsvp(@Path("id") Long calendarItemId,@Query("child") Long mandatorId);

    @GET("calendaritem/{id}/commitmentdetails")
    public Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> getCommitmentDetails(@Path("id") Long calendarItemId);

    /**
     * This returns Call<Void> rather than Call<Response<Void>>, so the caller reads the status
     * from the call's own Response.
     */
    @PUT("calendaritem/{id}/commitmentstatus")
    public Call<Void> setCommitmentStatus(@Path("id") Long calendarItemId, @Body RCalendarItemCommitmentStatusObject calendarItemRSVPStatusObject);

    @PUT("calendaritem/{id}/reminder")
    public Call<RCalendarItemReminder> sendReminder(@Path("id") Long calendarItemId, @Body RCalendarItemReminder bean);

    /**
     * Passes its own Authorization and role headers, so it can run outside the normal session;
     * progress is not requested here.
     */
    @GET("event?" + CalendarApi.CONST_QUERY_PARAM_TYPE + "&" + CalendarApi.CONST_QUERY_PARAM_DTYPE + "&" + CalendarApi.QUERY_PARAM_GROUPING + "&" + CalendarApi.QUERY_PARAM_EXTRA_INFO)
    public Call<LinkableWrapper<RCalendarItemEventPrimer>> retrieveSyncAdapter(@Header("Authorization") String authorization, @Header("parro-Authorization-Role") String role, @Header("Range") RequestRange range, @QueryMap Map<String, String> attributeMap);

    /**
     * Returns the calendar messages of the current user wrapped in a LinkableWrapper
     * @param range the range to retrieve
     * @param attributeMap the parameters to perform filtering on attributes
     * @return a linkablewrapper with a list of RCalendarItemEventPrimer
     */
    @GET("event?" + CalendarApi.CONST_QUERY_PARAM_TYPE + "&" + CalendarApi.CONST_QUERY_PARAM_DTYPE + "&" + CalendarApi.QUERY_PARAM_GROUPING + "&" + CalendarApi.QUERY_PARAM_ALLOW_COMMITMENT)
    public Call<LinkableWrapper<RCalendarItemEventPrimer>> retrieve(@Header("Range") RequestRange range, @QueryMap Map<String, String> attributeMap);

    /**
     * Retrieves the calendar item with the given id
     * @param calendarItemId the id of the calendaritem to receive
     * @param attributeMap the parameters to perform filtering on attributes
     * @return RCalendarItemEvent with the given id
     */
    @GET("event/{id}?" + CalendarApi.QUERY_PARAM_EXTRA_INFO)
    public Call<RCalendarItemEvent> retrieveSingleCalendarItem(@Path("id") Long calendarItemId, @QueryMap Map<String, String> attributeMap);
}
