/*
 * Retrofit interface for announcement events: listing them for a group, reading, creating,
 * updating and deleting single events, and setting status, read, like and reminder state. The
 * listing paths carry a fixed dtype query string, and Retrofit appends the group and filter
 * parameters after it. Status and read updates take a group id and a list of event ids, so one
 * request can cover several events.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.REventStatusObject;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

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

public interface AnnouncementEventApi {

    public static final String CONST_QUERY_PARAM_DTYPE = "dtype=event.RAnnouncementEventPrimer";


    @GET("event/{event_id}/readcountdetails")
    public Call<LinkableWrapper<RGuardianChildPrimer>> readCountDetails(@Path("event_id") Long eventId, @Query("group") Long organisationId);

    @GET("event/{event_id}")
    public Call<RAnnouncementEvent> retrieveSingle(@Path("event_id") Long eventId);

    @PUT("event/{event_id}")
    public Call<RAnnouncementEvent> update(@Body RAnnouncementEvent bean, @Path("event_id") Long eventId);

    /**
     * The Range header lets the caller request one slice of the results; the overload below sends
     * no Range header.
     */
    @GET("event?" + AnnouncementEventApi.CONST_QUERY_PARAM_DTYPE)
    public Call<LinkableWrapper<RAnnouncementEventPrimer>> retrieve(@Header("Range") RequestRange range, @Query("group") Long organisationId, @QueryMap Map<String, String> attributeMap);

    @GET("event?" + AnnouncementEventApi.CONST_QUERY_PARAM_DTYPE)
    public Call<LinkableWrapper<RAnnouncementEventPrimer>> retrieve(@Query("group") Long organisationId, @QueryMap Map<String, String> attributeMap);

    @POST("event")
    public Call<LinkableWrapper<RAnnouncementEvent>> post(@Body LinkableWrapper<RAnnouncementEvent> bean);

    /**
     * Uses the same event endpoint as post, but sends and receives calendar item events instead of
     * announcement events.
     */
    @POST("event")
    public Call<LinkableWrapper<RCalendarItemEvent>> postCalendarItem(@Body LinkableWrapper<RCalendarItemEvent> bean);

    /**
     * Sends the primer to the event's repeat path, and attributeMap adds any extra query
     * parameters.
     */
    @PUT("event/{event_id}/repeat")
    public Call<RAnnouncementEventPrimer> remind(@Body RAnnouncementEventPrimer body, @Path("event_id") Long eventId, @QueryMap Map<String, String> attributeMap);

    /**
     * Retrofit turns the id list into repeated event parameters, so ids [4, 9] with group 2 give
     * group=2&event=4&event=9.
     */
    @PUT("event/status")
    public Call<Response<Void>> setStatus(@Body REventStatusObject statusObject, @Query("group") Long organisationId, @Query("event") List<Long> ids);

    /**
     * The event ids travel in the query, and the body parameter carries whatever string the caller
     * passes.
     */
    @PUT("event/read")
    public Call<Response<Void>> setRead(@Body String empty, @Query("group") Long organisationId, @Query("event") List<Long> ids);

    /**
     * Like and unlike both need the group id in the query as well as the event id in the path.
     */
    @PUT("event/{event_id}/like")
    public Call<Response<Void>> like(@Body String empty, @Path("event_id") Long eventId, @Query("group") Long organisationId);

    @PUT("event/{event_id}/unlike")
    public Call<Response<Void>> unlike(@Body String empty, @Path("event_id") Long eventId, @Query("group") Long organisationId);

    @DELETE("event/{event_id}")
    public Call<Response<Void>> delete(@Path("event_id") Long eventId);
}
