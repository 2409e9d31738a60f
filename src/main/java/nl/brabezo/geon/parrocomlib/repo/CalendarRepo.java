/*
 * Keeps the calendar data for the app as a singleton repository that talks to the server over
 * Retrofit and to the rest of the app over the Otto event bus. Most public methods subscribe to a
 * request event, enqueue one call on CalendarApi or ChatRoomApi, and post a matching response
 * event that carries either the result or a RetrofitError. Paged loading comes from
 * AbstractBatchRepo, and this class supplies its parameters, sort order, filter and response
 * events; several handlers merge results into the inherited cached list and re-sort it. Many
 * writes then ask Android's sync framework to resync the calendar provider. getCalendarItems is a
 * blocking, paged fetch that advances a stored modified-since mark. init must run before
 * getInstance.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.ResourceCommitmentComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.entities.PCalendarMeta;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStateChangeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarStateChangeResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteTimeslotsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetCommitmentDetailsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetCommitmentDetailsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentRsvpEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParentRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUncommittedChildrenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetVolunteerConversationEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostTimeSlotsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostTimeSlotsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostVolunteerConversationEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostVolunteerConversationResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostcalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutImmediateRemindEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutImmediateRemindResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeSlotEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeSlotResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveTimeslotCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.CalendarItemEventViewModel;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.CalendarApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.ChatRoomApi;
import nl.brabezo.geon.parrocomlib.util.CalendarItemUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemReminder;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Binds AbstractBatchRepo to calendar item event primers. The base class runs paging for
 * LoadCalendarItemEvent and LoadMoreCalendarItemEvent and calls the protected hooks below; the
 * other subscriber methods run on their own and reach the shared cache only through mergeItems and
 * getCurrentItems.
 */
public class CalendarRepo
        extends
        AbstractBatchRepo<RCalendarItemEventPrimer, LoadCalendarItemEvent, LoadMoreCalendarItemEvent, LoadCalendarItemResponseEvent> {

    private static final String CALENDAR_ACTIVE_KEY = "calendar_sync_active";

    /**
     * The single instance. It is null until init runs and null again after reset; getInstance
     * fails while it is null.
     */
    private static CalendarRepo    calendarRepo;
    /**
     * Prints the sortDateSince parameter for retrieve, retrieveMore and getCalendarItems, with
     * milliseconds. T and Z are quoted in the pattern, so they are printed as literal characters.
     */
    private DateTimeFormatter      itemSinceFormat     =
                                               DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private SimpleDateFormat       modifiedSinceFormat =
                                                 new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                                         Locale.US);

    /**
     * Flag set and read only through setReplacingSlot and isReplacingSlot; nothing else in this
     * class reads it.
     */
    private boolean                replacing           = false;

    /**
     * The last local key handed out by setRetainedCalendarItemEvent to events that have no server
     * id. It starts at -1 so the first pre-increment yields 0.
     */
    private Long                   retainIndex         = -1L;

    /**
     * Retained PCalendarItemEvent objects, keyed by server id when the event has one and by a
     * local counter key otherwise. Entries are never removed here.
     */
    private Map<Long, PCalendarItemEvent> calendarItemEventMap;

    private boolean                showCalendarSyncButton = false;

    /**
     * Private so instances come only from init; the retained-event map starts empty.
     */
    private CalendarRepo(ParroApplication app) {
        super(app);
        calendarItemEventMap = new HashMap<Long, PCalendarItemEvent>();
    }

    /**
     * Returns the instance made by init. It throws AssertionError instead of creating one, so init
     * must be called before any use and again after reset.
     */
    public static CalendarRepo getInstance() {
        if (calendarRepo == null)
        {
            throw new AssertionError("You have to call init first");
        }

        return calendarRepo;
    }

    /**
     * Creates the singleton exactly once. A second call before reset throws AssertionError rather
     * than replacing the instance and its cached state.
     */
    public static synchronized CalendarRepo init(ParroApplication app) {
        if (calendarRepo != null)
        {
            throw new AssertionError("You already initialized me");
        }

        calendarRepo = new CalendarRepo(app);
        return calendarRepo;
    }

    /**
     * Drops the singleton, with its cache and retained map, so init can build a fresh one. Calling
     * it before init throws AssertionError.
     */
    public static synchronized void reset() {
        if (calendarRepo == null)
        {
            throw new AssertionError("You have to call init first to reset");
        }

        calendarRepo = null;
    }

    /**
     * Each call returns a new empty map, which retrieve and retrieveMore then fill with
     * request-specific keys.
     */
    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<String, String>();
    }

    /**
     * Sorts the cached primers in descending order of their own natural ordering, since
     * reverseOrder inverts compareTo. Handlers here call it again after every merge so the cache
     * keeps that order.
     */
    @Override
    protected void sortItems(List<RCalendarItemEventPrimer> items) {
        Collections.sort(items, Collections.<RCalendarItemEventPrimer>reverseOrder());
    }

    /**
     * Builds the first-page request. Teachers also ask for read counts. sortDateSince is the start
     * of the day before this week's Monday, so the previous Sunday's items are included.
     * archived=BOTH is added only for a modified-since-only reload when the base class already
     * holds a modified-since value, so archived changes arrive as well.
     */
    @Override
    protected void retrieve(LoadCalendarItemEvent loadCalendarItemEvent,
                            RequestRange requestRange,
                            HashMap<String, String> parameters,
                            ParroCallback<LinkableWrapper<RCalendarItemEventPrimer>> callback) {
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);

        // The readcount extra is requested only for teachers; other roles get items without it.
        if (Constants.isTeacher()) parameters.put("additional", "readcount");

        parameters.put("sortDateSince", itemSinceFormat.print(getPreviousMonday()));

        // Both conditions are needed: without a stored modified-since there is nothing incremental
        // to fetch, so a normal load gets the server's default archive filter.
        if (loadCalendarItemEvent.isLastModifiedSinceOnly() && getCurrentModifiedSince() != null)
        {
            parameters.put("archived", "BOTH");
        }

        calendarApi.retrieve(requestRange, parameters).enqueue(callback);
    }

    /**
     * Same parameters as retrieve except that archived=BOTH is never added, so later pages use the
     * server's default archive filter.
     */
    @Override
    protected void retrieveMore(LoadMoreCalendarItemEvent loadMoreCalendarItemEvent,
                                RequestRange requestRange,
                                HashMap<String, String> parameters,
                                ParroCallback<LinkableWrapper<RCalendarItemEventPrimer>> callback) {
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);

        if (Constants.isTeacher()) parameters.put("additional", "readcount");

        parameters.put("sortDateSince", itemSinceFormat.print(getPreviousMonday()));

        calendarApi.retrieve(requestRange, parameters).enqueue(callback);
    }

    /**
     * Called by the base class to wrap a successful page and its response range in the event
     * posted to subscribers.
     */
    @Override
    protected LoadCalendarItemResponseEvent newResponseEvent(List items,
                                                             ResponseRange responseRange) {
        return new LoadCalendarItemResponseEvent(items, responseRange);
    }

    /**
     * Failure form of the load response event, carrying only the error.
     */
    @Override
    protected LoadCalendarItemResponseEvent newResponseEvent(RetrofitError error) {
        return new LoadCalendarItemResponseEvent(error);
    }

    @Subscribe
    @Override
    public void loadItems(LoadCalendarItemEvent loadItemEvent) {
        super.loadItems(loadItemEvent);
    }

    /**
     * Same pattern as loadItems, for follow-up pages.
     */
    @Subscribe
    @Override
    public void loadMoreItems(LoadMoreCalendarItemEvent loadMoreItemEvent) {
        super.loadMoreItems(loadMoreItemEvent);
    }

    /**
     * Saves a calendar item event. It is updated with PUT when it already has a server id and
     * created with POST otherwise. On success the result is merged into the cache, the cache is
     * re-sorted, the response event is posted, and a calendar sync is requested.
     */
    @Subscribe
    public void postCalendarItem(final PostcalendarItemEvent postCalendarItemEvent) {
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);

        // Runs before the branch so the PUT and the POST both send the item as
        // CalendarItemUtil.mergeRecipients leaves it.
        CalendarItemUtil.mergeRecipients(postCalendarItemEvent.getCalendarItemEvent());

        // Both the self link and its id must be present to treat the item as existing; an item
        // without either is created with POST.
        if (postCalendarItemEvent.getCalendarItemEvent().self() != null &&
                postCalendarItemEvent.getCalendarItemEvent().self().getId() != null)
        {

            // Final so the callbacks below can capture it. It is null when resources are not
            // ignored, and it is read only in branches that test isIgnoreResources again.
            final List<RCalendarItemResourcePrimer> resourcePrimers;

            if (postCalendarItemEvent.isIgnoreResources())
            {
                // Copies the list before the item's resources are replaced. Example: an item with
                // 3 resources is sent with 0 and then gets the same 3 back from this copy.
                resourcePrimers = new ArrayList<>(postCalendarItemEvent.getCalendarItemEvent()
                                                                       .getCalendarItem()
                                                                       .getResources());
            }
            else
            {
                resourcePrimers = null;
            }

            if (postCalendarItemEvent.isIgnoreResources())
            {
                // Sends an empty resource list on the PUT, so the update goes through without the
                // item's resources in the body.
                postCalendarItemEvent.getCalendarItemEvent()
                                     .getCalendarItem()
                                     .setResources(new ArrayList<RCalendarItemResourcePrimer>());
            }

            ParroCallback<RCalendarItemEvent> callback = new ParroCallback<RCalendarItemEvent>() {
                @Override
                public void onSuccess(Call<RCalendarItemEvent> call,
                                      Response<RCalendarItemEvent> response) {
                    List responseList = new ArrayList<>();
                    // Puts the saved resources back on the local item and on the server's reply.
                    // Without this, the reply, which answers a resource-less request, would be
                    // merged into the cache with an empty resource list.
                    if (postCalendarItemEvent.isIgnoreResources())
                    {
                        postCalendarItemEvent.getCalendarItemEvent()
                                             .getCalendarItem()
                                             .setResources(resourcePrimers);
                        response.body().getCalendarItem().setResources(resourcePrimers);
                    }
                    // mergeItems takes a list, so the single reply body is wrapped in a
                    // one-element list.
                    responseList.addAll(Arrays.asList(response.body()));
                    mergeItems(responseList);

                    // Re-sorts after the merge so the cache stays in the order defined by
                    // sortItems.
                    sortItems(getCurrentItems());

                    BusProvider.getInstance().post(new PostCalendarItemResponseEvent(response.body()));
                    // Asks Android's sync framework to sync the calendar provider authority for
                    // the app account; the empty Bundle passes no extras.
                    ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY, new Bundle());
                }

                @Override
                public void onFailed(Call<RCalendarItemEvent> call, RetrofitError error) {
                    // The local item must get its resources back on failure too, or it would stay
                    // emptied after a failed save.
                    if (postCalendarItemEvent.isIgnoreResources())
                    {
                        postCalendarItemEvent.getCalendarItemEvent()
                                             .getCalendarItem()
                                             .setResources(resourcePrimers);
                    }
                    BusProvider.getInstance().post(new PostCalendarItemResponseEvent(error));
                }
            };
            // PUT to the item's own id, passing the silent-notification flag from the request
            // event.
            calendarApi.putCalendarItem(postCalendarItemEvent.getCalendarItemEvent()
                                                             .self()
                                                             .getId(),
                                        postCalendarItemEvent.getCalendarItemEvent(),
                                        postCalendarItemEvent.isSilentNotification()).enqueue(
                    callback);
        }
        else
        {
            ParroCallback<LinkableWrapper<RCalendarItemEvent>> callback = new ParroCallback<LinkableWrapper<RCalendarItemEvent>>() {
                @Override
                public void onSuccess(Call<LinkableWrapper<RCalendarItemEvent>> call,
                                      Response<LinkableWrapper<RCalendarItemEvent>> response) {
                    // The POST reply is a wrapper list, so its items are merged directly.
                    mergeItems(new ArrayList(response.body().getItems()));

                    sortItems(getCurrentItems());

                    // Assumes the wrapper holds at least one item and reports the first as the
                    // created event; an empty list would throw here.
                    BusProvider.getInstance()
                               .post(new PostCalendarItemResponseEvent(response.body()
                                                                               .getItems()
                                                                               .get(0)));
                    ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY, new Bundle());
                }

                @Override
                public void onFailed(Call<LinkableWrapper<RCalendarItemEvent>> call,
                                     RetrofitError error) {
                    BusProvider.getInstance().post(new PostCalendarItemResponseEvent(error));
                }
            };
            // A new item is sent wrapped in a LinkableWrapper, unlike the PUT, which sends the
            // bare object.
            calendarApi.postCalendarItem(new LinkableWrapper<>(postCalendarItemEvent.getCalendarItemEvent())).enqueue(
                    callback);
        }
    }

    /**
     * Hook used by the base class to decide which loaded items enter the cache; archived items are
     * kept out even when archived=BOTH fetched them.
     */
    @Override
    protected boolean shouldAddToItems(RCalendarItemEventPrimer item) {
        return !item.isArchived();
    }

    /**
     * Saves an RSVP. It updates with PUT when the RSVP has a server id and creates with POST
     * otherwise. Both paths use the calendar item's id, not the event's id, in the URL.
     */
    @Subscribe
    public void saveRSVP(final SaveRsvpEvent rsvpEvent) {
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);

        // The wrapper is built before the branch but is used only by the POST path.
        LinkableWrapper<RCalendarItemRSVPPrimer> rsvpPrimerListLinkableWrapper =
                new LinkableWrapper<>(rsvpEvent.getRsvpPrimer());

        if (rsvpEvent.getRsvpPrimer().self() != null && rsvpEvent.getRsvpPrimer().self().getId() != null)
        {
            ParroCallback<RCalendarItemRSVPPrimer> callback = new ParroCallback<RCalendarItemRSVPPrimer>() {
                @Override
                public void onSuccess(Call<RCalendarItemRSVPPrimer> call,
                                      Response<RCalendarItemRSVPPrimer> response) {
                    // After a PUT, every cached event that shares this calendar item gets the
                    // request's calendar item object, so sibling events show the same state. The
                    // POST path does not do this.
                    updateOtherSlotEvents(rsvpEvent.getCalendarItemEvent());

                    BusProvider.getInstance()
                               .post(new SaveRsvpResponseEvent(rsvpEvent.getCalendarItemEvent(),
                                                               response.body()));
                }

                @Override
                public void onFailed(Call<RCalendarItemRSVPPrimer> call, RetrofitError error) {
                    BusProvider.getInstance().post(new SaveRsvpResponseEvent(error));
                }
            };
            // Arguments are the RSVP body, the calendar item id and the RSVP id, in that order.
            calendarApi.putRSVP(rsvpEvent.getRsvpPrimer(),
                                rsvpEvent.getCalendarItemEvent().getCalendarItem().self().getId(),
                                rsvpEvent.getRsvpPrimer().self().getId()).enqueue(callback);
        }
        else
        {
            ParroCallback<LinkableWrapper<RCalendarItemRSVPPrimer>> callback = new ParroCallback<LinkableWrapper<RCalendarItemRSVPPrimer>>() {
                @Override
                public void onSuccess(Call<LinkableWrapper<RCalendarItemRSVPPrimer>> call,
                                      Response<LinkableWrapper<RCalendarItemRSVPPrimer>> response) {
                    // Reports the first created RSVP from the wrapper together with the calendar
                    // item event it belongs to.
                    BusProvider.getInstance()
                               .post(new SaveRsvpResponseEvent(rsvpEvent.getCalendarItemEvent(),
                                                               response.body()
                                                                               .getItems()
                                                                               .get(0)));
                }

                @Override
                public void onFailed(Call<LinkableWrapper<RCalendarItemRSVPPrimer>> call,
                                     RetrofitError error) {
                    BusProvider.getInstance().post(new SaveRsvpResponseEvent(error));
                }
            };
            calendarApi.postRSVP(rsvpPrimerListLinkableWrapper,
                                 rsvpEvent.getCalendarItemEvent().getCalendarItem().self().getId()).enqueue(
                    callback);
        }
    }

    /**
     * Cancels a calendar item event through setCancelled. The isSilent flag is passed through, and
     * on success the response echoes the event from the request, since the reply has no body.
     */
    @Subscribe
    public void deleteCalendarItem(final DeleteCalendarItemEvent deleteCalendarItemEvent) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance()
                           .post(new DeleteCalendarItemResponseEvent(deleteCalendarItemEvent.getCalendarItemEvent()));
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteCalendarItemResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.setCancelled("",
                                 deleteCalendarItemEvent.getCalendarItemEvent()
                                                        .self()
                                                        .getId(),
                                 deleteCalendarItemEvent.isSilent()).enqueue(callback);
    }

    /**
     * Archives a calendar item event. The success event echoes the requested event so subscribers
     * know which item changed; the cache is not changed here.
     */
    @Subscribe
    public void archiveCalendarItem(final ArchiveCalendarItemEvent archiveCalendarItemEvent) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance()
                           .post(new ArchiveCalendarItemResponseEvent(archiveCalendarItemEvent.getCalendarItemEvent()));
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new ArchiveCalendarItemResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.setArchived("",
                                archiveCalendarItemEvent.getCalendarItemEvent().self().getId()).enqueue(
                callback);
    }

    /**
     * Marks items read in one of two modes: all calendar items at once, or a single event by id.
     * Either success also posts UpdateRoleCountersEvent so role counters can be refreshed.
     */
    @Subscribe
    public void setMarkRead(final MarkReadEvent markReadEvent) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                // The success event is built to match the mode: the calendar-only flag in one
                // case, the requested ids in the other.
                if (markReadEvent.isCalendarItemsOnly())
                {
                    BusProvider.getInstance()
                               .post(new MarkReadResponseEvent(markReadEvent.isCalendarItemsOnly()));
                }
                else
                {
                    BusProvider.getInstance()
                               .post(new MarkReadResponseEvent(markReadEvent.getEventIds()));
                }

                BusProvider.getInstance().post(new UpdateRoleCountersEvent());
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new MarkReadResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        // Calendar-only mode ignores the id list entirely.
        if (markReadEvent.isCalendarItemsOnly())
        {
            calendarApi.markCalendarAsRead("").enqueue(callback);
        }
        else
        {
            // Only the first id in getEventIds is sent; the list must not be empty.
            calendarApi.setRead("", markReadEvent.getEventIds().get(0)).enqueue(callback);
        }
    }

    /**
     * Takes Monday of the current week at 00:00 in the default zone and steps back one day.
     * Example: on a Wednesday this yields the preceding Sunday at midnight.
     */
    private DateTime getPreviousMonday() {
        return DateTime.now()
                       .withDayOfWeek(DateTimeConstants.MONDAY)
                       .withTimeAtStartOfDay()
                       .minusDays(1);
    }

    /**
     * Fetches one calendar item event by id. When the request asks for it, the result is merged
     * into the cache, sibling events are updated and the cache is re-sorted before the response is
     * posted.
     */
    @Subscribe
    public void retrieveSingleCalendarItem(final RetrieveSingleCalendarItemEvent event) {
        // An explicit id on the request wins; otherwise the id comes from the event's self link,
        // which must then be present.
        final Long calendarId;
        if (event.getCalendarId() != null) calendarId = event.getCalendarId();
        else calendarId = event.getCalendarItemEvent().self().getId();

        ParroCallback<RCalendarItemEvent> callback = new ParroCallback<RCalendarItemEvent>() {
            @Override
            public void onSuccess(Call<RCalendarItemEvent> call,
                                  Response<RCalendarItemEvent> response) {
                // Merging is optional so callers can fetch an item for display without changing
                // the cached list.
                if (event.isMergeInItems())
                {
                    List responseList = new ArrayList<>();
                    responseList.addAll(Arrays.asList(response.body()));
                    mergeItems(responseList);
                    // Runs after the merge so sibling events get the newly fetched calendar item
                    // too.
                    updateOtherSlotEvents(response.body());
                    sortItems(getCurrentItems());
                }

                BusProvider.getInstance()
                           .post(new RetrieveSingleCalendarItemResponseEvent(response.body(),
                                                                             event.isMergeInItems()));
            }

            @Override
            public void onFailed(Call<RCalendarItemEvent> call, RetrofitError error) {
                // The failure event carries the requested id and the merge flag, so subscribers
                // can tell which request failed.
                BusProvider.getInstance()
                           .post(new RetrieveSingleCalendarItemResponseEvent(error,
                                                                             event.isMergeInItems(),
                                                                             calendarId));
            }
        };

        // Teachers get read counts here as well, which keeps single-item results in step with list
        // results.
        HashMap<String, String> param = new HashMap();

        if (Constants.isTeacher())
        {
            param.put("additional", "readcount");
        }

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.retrieveSingleCalendarItem(calendarId, param).enqueue(callback);
    }

    /**
     * Not a bus subscriber; callers invoke it directly. On success the fetched event is set
     * straight onto the given view model without touching the cache, while failures are posted as
     * a LoadCalendarItemResponseEvent.
     */
    public void retrieveSingleCalendarItem(final CalendarItemEventViewModel calendarItemViewModel,
                                           final RCalendarItemEventPrimer eventPrimer)
    {
        ParroCallback<RCalendarItemEvent> callback = new ParroCallback<RCalendarItemEvent>() {
            @Override
            public void onSuccess(Call<RCalendarItemEvent> call,
                                  Response<RCalendarItemEvent> response) {
                calendarItemViewModel.setCalendarItemEvent(response.body());
            }

            @Override
            public void onFailed(Call<RCalendarItemEvent> call, RetrofitError error) {
                BusProvider.getInstance().post(new LoadCalendarItemResponseEvent(error));
            }
        };

        HashMap<String, String> param = new HashMap();
        if (Constants.isTeacher())
        {
            param.put("additional", "readcount");
        }

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.retrieveSingleCalendarItem(eventPrimer.self().getId(), param).enqueue(callback);
    }

    /**
     * Walks the whole cache and, for each primer whose calendar item id equals the given event's
     * calendar item id, replaces that primer's calendar item object. Several cached events can
     * share one calendar item, so one save updates them all.
     */
    private void updateOtherSlotEvents(RCalendarItemEvent calendarItemEvent) {
        for (RCalendarItemEventPrimer calendarEventItemPrimer : getCurrentItems())
        {
            if (calendarEventItemPrimer.getCalendarItem()
                                       .self()
                                       .getId()
                                       .equals(calendarItemEvent.getCalendarItem().self().getId()))
            {
                calendarEventItemPrimer.setCalendarItem(calendarItemEvent.getCalendarItem());
            }
        }
    }

    /**
     * Chooses the commitment call from the commitment's state: no server id means POST, an id with
     * an empty commitment means DELETE, and an id with content means PUT.
     */
    @Subscribe
    public void saveResourceCommitmentEvent(final SaveResourceCommitmentEvent event) {
        if (event.getCommitmentPrimer().self() == null ||
                event.getCommitmentPrimer().self().getId() == null)
        {
            postResourceCommitment(event.getCalendarItemPrimer(),
                                   event.getResourcePrimer(),
                                   event.getCommitmentPrimer());
        }
        else
        {
            // An existing commitment that is now empty is deleted on the server instead of being
            // saved as empty.
            if (event.getCommitmentPrimer().isEmpty())
            {
                // Passes null as the follow-up event, so after the delete only an empty success
                // response is posted and no new commitment is created.
                deleteResourceCommitment(event.getCalendarItemPrimer(), event.getCommitmentPrimer()
                                                                             .getCalendarItemResource(),
                                         event.getCommitmentPrimer(), null);
            }
            else
            {
                putResourceCommitment(event.getCalendarItemPrimer(), event.getResourcePrimer(),
                                      event.getCommitmentPrimer());
            }
        }
        // Requested right away, before the enqueued call finishes; the POST and PUT paths request
        // another sync on success.
        ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY, new Bundle());
    }

    /**
     * Saves a timeslot commitment. A new commitment is posted to the chosen slot; an existing one
     * is updated in place when the slot is unchanged, or deleted and re-posted when the user
     * picked a different slot.
     */
    @Subscribe
    public void saveTimeslotCommitmentEvent(final SaveTimeslotCommitmentEvent event) {
        if (event.getCommitment().self() != null)
        {
            // Compares the slot the commitment is stored under with the slot the user chose.
            // Example: a commitment on slot 5 with slot 5 chosen is updated with PUT; with slot 7
            // chosen it is deleted under slot 5 and re-created under slot 7.
            if (event.getCommitment()
                     .getCalendarItemResource()
                     .self()
                     .getId()
                     .equals(event.getResource().self().getId()))
            {
                putResourceCommitment(event.getCalendarItemPrimer(), event.getResource(),
                                      event.getCommitment());
            }
            else
            {
                // The event is passed along so deleteResourceCommitment can post the commitment to
                // the new slot once the delete succeeds.
                deleteResourceCommitment(event.getCalendarItemPrimer(), event.getCommitment()
                                                                             .getCalendarItemResource(),
                                         event.getCommitment(), event);
            }
        }
        else
        {
            // The new commitment must point at the chosen slot before it is posted.
            event.getCommitment().setCalendarItemResource(event.getResource());
            postResourceCommitment(event.getCalendarItemPrimer(), event.getResource(),
                                   event.getCommitment());
        }
    }

    /**
     * Deletes a timeslot commitment and, on success, clears the local marks that
     * postResourceCommitment set on the resource. The resource must be an
     * RCalendarItemTimeslotResource or the cast throws.
     */
    @Subscribe
    public void deleteTimeslotCommitmentEvent(final DeleteTimeslotCommitmentEvent event) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                // Removes the same "commitment" key that postResourceCommitment stores, so the
                // resource no longer shows a commitment.
                event.getResourcePrimer().getAdditionalObjects().remove("commitment");
                ((RCalendarItemTimeslotResource) event.getResourcePrimer()).setCommitted(false);
                BusProvider.getInstance().post(new DeleteTimeslotCommitmentResponseEvent());
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteTimeslotCommitmentResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.deleteCommitment(event.getCalendarItemPrimer().self().getId(),
                                     event.getResourcePrimer().self().getId(),
                                     event.getCommitment().self().getId()).enqueue(callback);
    }

    /**
     * Builds a complete commitment list for a calendar item. Resources without a server commitment
     * get an empty placeholder commitment, so every resource is shown.
     */
    @Subscribe
    public void getCommitmentDetails(final GetCommitmentDetailsEvent getCommitmentDetailsEvent) {
        ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> callback = new ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> call,
                                  Response<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> response) {
                // A copy of the item's resources, so removing entries below leaves the item itself
                // unchanged.
                List<RCalendarItemResourcePrimer> resourcePrimerList = new ArrayList<>
                        (getCommitmentDetailsEvent.getCalendarItemEvent()
                                                  .getCalendarItem()
                                                  .getResources());

                List<RCalendarItemResourceCommitmentPrimer> commitmentList = response.body().getItems();
                for (RCalendarItemResourceCommitmentPrimer commitment : commitmentList)
                {
                    // Matching uses equals on the resource, and one removal per commitment is
                    // enough to mark a resource as covered.
                    if (resourcePrimerList.contains(commitment.getCalendarItemResource()))
                    {
                        resourcePrimerList.remove(commitment.getCalendarItemResource());
                    }
                }

                // Example: with resources A, B and C and a server commitment only for B, empty
                // commitments are added for A and C, giving three entries.
                for (RCalendarItemResourcePrimer resourcePrimer : resourcePrimerList)
                {
                    RCalendarItemResourceCommitmentPrimer emptyCommitment;
                    // Timeslot resources get a timeslot commitment; every other resource type gets
                    // an amount commitment.
                    switch (resourcePrimer.getType())
                    {
                        case TIMESLOT:
                            emptyCommitment = new RCalendarItemTimeslotResourceCommitment();
                            break;
                        default:
                            emptyCommitment = new RCalendarItemAmountResourceCommitment();
                            break;
                    }

                    emptyCommitment.setCalendarItemResource(resourcePrimer);
                    // Appends to the list taken from the reply body, so the placeholders and the
                    // server commitments are sorted and posted together.
                    commitmentList.add(emptyCommitment);
                }

                // ResourceCommitmentComparator sets the final order, so placeholders do not simply
                // end up at the end.
                Collections.sort(commitmentList, new ResourceCommitmentComparator());

                BusProvider.getInstance()
                           .post(new GetCommitmentDetailsResponseEvent(commitmentList));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> call,
                                 RetrofitError error) {
                BusProvider.getInstance().post(new GetCommitmentDetailsResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.getCommitmentDetails(getCommitmentDetailsEvent.getCalendarItemEvent()
                                                                  .getCalendarItem()
                                                                  .self()
                                                                  .getId()).enqueue(callback);
    }

    /**
     * Creates a volunteer chat room for a calendar item. Success is posted as
     * PostVolunteerConversationResponseEvent and failure as PostCalendarChatRoomResponseEvent.
     */
    @Subscribe
    public void startVolunteerConversation(final PostVolunteerConversationEvent event) {
        ParroCallback<RChatRoomPrimer> callback = new ParroCallback<RChatRoomPrimer>() {
            @Override
            public void onSuccess(Call<RChatRoomPrimer> call, Response<RChatRoomPrimer> response) {
                BusProvider.getInstance()
                           .post(new PostVolunteerConversationResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RChatRoomPrimer> call, RetrofitError error) {
                BusProvider.getInstance().post(new PostCalendarChatRoomResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.postVolunteerChatroom(event.getCalendarItemPrimer().self().getId(),
                                          event.getCalendarItemPrimer()).enqueue(callback);
    }

    /**
     * Refreshes the existing chat room by the calendar item's chat room id through ChatRoomApi. It
     * reports with the same event types as startVolunteerConversation, so subscribers handle both
     * alike.
     */
    @Subscribe
    public void getVolunteerConversation(final GetVolunteerConversationEvent event) {
        ParroCallback<RChatRoomPrimer> callback = new ParroCallback<RChatRoomPrimer>() {
            @Override
            public void onSuccess(Call<RChatRoomPrimer> call, Response<RChatRoomPrimer> response) {
                BusProvider.getInstance()
                           .post(new PostVolunteerConversationResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RChatRoomPrimer> call, RetrofitError error) {
                BusProvider.getInstance().post(new PostCalendarChatRoomResponseEvent(error));
            }
        };

        ChatRoomApi chatRoomApi = RestApiDispenser.getRestApi(ChatRoomApi.class);
        chatRoomApi.refreshRoom(event.getCalendarItemPrimer().getChatRoomId()).enqueue(callback);
    }

    /**
     * Saves one timeslot. A slot without a self link is created with POST, and any other slot is
     * updated with PUT on the calendar item.
     */
    @Subscribe
    public void postTimeSlot(final SaveTimeSlotEvent saveTimeSlotEvent) {
        if (saveTimeSlotEvent.getResource().self() == null)
        {
            ParroCallback<LinkableWrapper<RCalendarItemTimeslotResource>> callback = new ParroCallback<LinkableWrapper<RCalendarItemTimeslotResource>>() {
                @Override
                public void onSuccess(Call<LinkableWrapper<RCalendarItemTimeslotResource>> call,
                                      Response<LinkableWrapper<RCalendarItemTimeslotResource>> response) {
                    // Copies the created slot's links onto the local resource, so it now has a
                    // self id and a later save goes through PUT instead of creating a duplicate.
                    saveTimeSlotEvent.getResource()
                                     .setLinks(response.body().getItems().get(0).getLinks());
                    BusProvider.getInstance()
                               .post(new SaveTimeSlotResponseEvent(response.body().getItems().get(
                                       0)));
                }

                @Override
                public void onFailed(Call<LinkableWrapper<RCalendarItemTimeslotResource>> call,
                                     RetrofitError error) {
                    BusProvider.getInstance().post(new SaveTimeSlotResponseEvent(error));
                }
            };

            CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
            calendarApi.postTimeslot(new LinkableWrapper<>(saveTimeSlotEvent.getResource()),
                                     saveTimeSlotEvent.getCalendarItemPrimer()
                                                      .self()
                                                      .getId()).enqueue(callback);
        }
        else
        {
            // After a successful update the response is posted first and the calendar sync is
            // requested afterwards.
            ParroCallback<RCalendarItemTimeslotResource> callback = new ParroCallback<RCalendarItemTimeslotResource>() {
                @Override
                public void onSuccess(Call<RCalendarItemTimeslotResource> call,
                                      Response<RCalendarItemTimeslotResource> response) {
                    BusProvider.getInstance().post(new SaveTimeSlotResponseEvent(response.body()));
                    updateCalendar();
                }

                @Override
                public void onFailed(Call<RCalendarItemTimeslotResource> call,
                                     RetrofitError error) {
                    BusProvider.getInstance().post(new SaveTimeSlotResponseEvent(error));
                }
            };

            CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
            calendarApi.putTimeslot(saveTimeSlotEvent.getResource(),
                                    saveTimeSlotEvent.getCalendarItemPrimer().self().getId(),
                                    saveTimeSlotEvent.getResource().self().getId()).enqueue(callback);
        }
    }

    /**
     * Creates several timeslots in one POST by wrapping the whole list. Success posts
     * PostTimeSlotsResponseEvent with the created slots; failure posts SaveTimeSlotResponseEvent.
     */
    @Subscribe
    public void postTimeSlots(final PostTimeSlotsEvent event) {
        ParroCallback<LinkableWrapper<RCalendarItemTimeslotResource>> callback = new ParroCallback<LinkableWrapper<RCalendarItemTimeslotResource>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RCalendarItemTimeslotResource>> call,
                                  Response<LinkableWrapper<RCalendarItemTimeslotResource>> response) {
                BusProvider.getInstance()
                           .post(new PostTimeSlotsResponseEvent(response.body().getItems()));
                updateCalendar();
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RCalendarItemTimeslotResource>> call,
                                 RetrofitError error) {
                BusProvider.getInstance().post(new SaveTimeSlotResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.postTimeslot(new LinkableWrapper<>(event.getResources()),
                                 event.getCalendarItemPrimer().self().getId()).enqueue(callback);
    }

    /**
     * Deletes one timeslot by calendar item id and slot id; on success posts an empty response and
     * requests a calendar sync.
     */
    @Subscribe
    public void deleteTimeslot(final DeleteTimeslotEvent event) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance().post(new DeleteTimeslotResponseEvent());
                updateCalendar();
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteTimeslotResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.deleteTimeslot(event.getCalendarItemPrimer().self().getId(),
                                   event.getResourcePrimer().self().getId()).enqueue(callback);
    }


    /**
     * Deletes several timeslots in one call using the event's id list. On success it echoes the
     * event's resource primers so subscribers know what to remove.
     */
    @Subscribe
    public void deleteTimeslots(final DeleteTimeslotsEvent event) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance()
                           .post(new DeleteTimeslotsResponseEvent(event.getResourcePrimerList()));
                updateCalendar();
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                BusProvider.getInstance().post(new DeleteTimeslotsResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.removeTimeslots(event.getCalendarItemPrimer().self().getId(),
                                    event.getResourceIds()).enqueue(callback);
    }

    /**
     * Creates a commitment on a resource. On success the created commitment is stored on the
     * resource under the "commitment" key and timeslots are marked committed, so the local
     * resource reflects the save without a reload.
     */
    private void postResourceCommitment(RCalendarItemPrimer item,
                                        final RCalendarItemResourcePrimer resource,
                                        RCalendarItemResourceCommitmentPrimer commitment) {
        ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> callback = new ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> call,
                                  Response<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> response) {
                // Takes the first item of the reply wrapper as the created commitment.
                RCalendarItemResourceCommitmentPrimer body = response.body().getItems().get(0);
                resource.getAdditionalObjects().put("commitment", body);

                // Only timeslot resources carry a committed flag; other resource types just get
                // the stored commitment.
                if (resource instanceof RCalendarItemTimeslotResource)
                    ((RCalendarItemTimeslotResource) resource).setCommitted(true);
                // The sync is requested before the response is posted, unlike
                // putResourceCommitment, which posts first.
                updateCalendar();
                BusProvider.getInstance().post(new SaveResourceCommitmentResponseEvent(body));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> call,
                                 RetrofitError error) {
                BusProvider.getInstance().post(new SaveResourceCommitmentResponseEvent(error));
            }
        };
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.postCommitment(new LinkableWrapper<>(commitment),
                                   item.self().getId(),
                                   resource.self().getId()).enqueue(callback);
    }

    /**
     * Updates an existing commitment. The commitment needs a self id, and the resource passed in
     * supplies the URL path. Unlike the POST path, the local resource objects are left unchanged.
     */
    private void putResourceCommitment(RCalendarItemPrimer item,
                                       RCalendarItemResourcePrimer resource,
                                       RCalendarItemResourceCommitmentPrimer commitment) {
        ParroCallback<RCalendarItemResourceCommitmentPrimer> callback = new ParroCallback<RCalendarItemResourceCommitmentPrimer>() {
            @Override
            public void onSuccess(Call<RCalendarItemResourceCommitmentPrimer> call,
                                  Response<RCalendarItemResourceCommitmentPrimer> response) {
                BusProvider.getInstance().post(new SaveResourceCommitmentResponseEvent(response.body()));
                updateCalendar();
            }

            @Override
            public void onFailed(Call<RCalendarItemResourceCommitmentPrimer> call,
                                 RetrofitError error) {
                BusProvider.getInstance().post(new SaveResourceCommitmentResponseEvent(error));
            }
        };
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.putCommitment(commitment,
                                  item.self().getId(),
                                  resource.self().getId(),
                                  commitment.self().getId()).enqueue(callback);
    }

    /**
     * Shared by the commitment and timeslot handlers to ask Android's sync framework to resync the
     * calendar provider for the app account.
     */
    private void updateCalendar()
    {
        ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY, new Bundle());
    }

    /**
     * Deletes a commitment. With a SaveTimeslotCommitmentEvent it then re-posts the commitment to
     * the event's chosen slot, which completes a slot move; with null it just posts an empty
     * success response.
     */
    private void deleteResourceCommitment(RCalendarItemPrimer item,
                                          final RCalendarItemResourcePrimer resource,
                                          RCalendarItemResourceCommitmentPrimer commitment,
                                          final SaveTimeslotCommitmentEvent event) {
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                // The follow-up POST is started only after the delete succeeds, so the commitment
                // is never on both slots at once.
                if (event != null)
                {
                    event.getCommitment().setCalendarItemResource(event.getResource());
                    // Clearing the links removes the old self id, so the commitment is sent to the
                    // new slot as a new object.
                    event.getCommitment().getLinks().clear();
                    postResourceCommitment(event.getCalendarItemPrimer(), event.getResource(),
                                           event.getCommitment());
                }
                else
                {
                    BusProvider.getInstance().post(new SaveResourceCommitmentResponseEvent());
                }
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError error) {
                // In the slot-move flow a failed delete ends the move here; the POST to the new
                // slot is never attempted.
                BusProvider.getInstance().post(new SaveResourceCommitmentResponseEvent(error));
            }
        };
        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.deleteCommitment(item.self().getId(),
                                     resource.self().getId(),
                                     commitment.self().getId()).enqueue(callback);
    }

    /**
     * Fetches the children without a commitment for a calendar item and posts the list; only
     * success posts an event.
     */
    @Subscribe
    public void getUncommittedChildren(final GetUncommittedChildrenEvent event) {
        ParroCallback<LinkableWrapper<RChildPrimer>> callback = new ParroCallback<LinkableWrapper<RChildPrimer>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RChildPrimer>> call,
                                     Response<LinkableWrapper<RChildPrimer>> response) {
                BusProvider.getInstance()
                           .post(new GetUncommittedChildrenResponseEvent(response.body()
                                                                                 .getItems()));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RChildPrimer>> call, RetrofitError error) {

            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.getUncommittedChildren(event.getCalendarItemEvent()
                                                .getCalendarItem()
                                                .self()
                                                .getId()).enqueue(callback);
    }

    /**
     * Fetches guardian RSVP data for one child on a calendar item. The item id and the child id go
     * in the URL, and only success posts an event.
     */
    @Subscribe
    public void getParentRsvp(final GetParentRsvpEvent event) {
        ParroCallback<LinkableWrapper<RGuardianChildPrimer>> callback = new ParroCallback<LinkableWrapper<RGuardianChildPrimer>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RGuardianChildPrimer>> call,
                                     Response<LinkableWrapper<RGuardianChildPrimer>> response) {
                BusProvider.getInstance()
                           .post(new GetParentRsvpResponseEvent(response.body().getItems()));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RGuardianChildPrimer>> call,
                                    RetrofitError error) {

            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.getParentRsvp(event.getCalendarItem().self().getId(),
                                  event.getChildPrimer().self().getId()).enqueue(callback);
    }

    /**
     * Sends a commitment status object for a calendar item. The reply has no body, so on success
     * the response event echoes the status object that was sent.
     */
    @Subscribe
    public void setCalendarState(final CalendarStateChangeEvent calendarStateChangeEvent) {
        ParroCallback<Void> callback = new ParroCallback<Void>() {
            @Override
            protected void onSuccess(Call<Void> call, Response<Void> response) {
                BusProvider.getInstance()
                           .post(new CalendarStateChangeResponseEvent(calendarStateChangeEvent.getCalendarItemCommitmentStatusObject()));
            }

            @Override
            protected void onFailed(Call<Void> call, RetrofitError error) {
                BusProvider.getInstance().post(new CalendarStateChangeResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        calendarApi.setCommitmentStatus(calendarStateChangeEvent.getCalendarItemPrimer().self().getId(),
                                        calendarStateChangeEvent.getCalendarItemCommitmentStatusObject())
                   .enqueue(callback);
    }

    public void setReplacingSlot(boolean replacingSlot) {
        replacing = replacingSlot;
    }

    public boolean isReplacingSlot() {
        return replacing;
    }

    /**
     * Returns null when nothing was retained under the key, since it is a plain HashMap lookup.
     */
    public PCalendarItemEvent getRetainedCalendarItemEvent(Long eventRepoId)
    {
        return calendarItemEventMap.get(eventRepoId);
    }

    /**
     * Stores an event in the retained map and returns the key, which is also written back into the
     * event's repoId. A server id is used as the key when present; otherwise an existing repoId is
     * reused, or a new local key is taken from retainIndex.
     */
    public Long setRetainedCalendarItemEvent(PCalendarItemEvent calendarItemEvent)
    {
        Long key = -1L;
        if (calendarItemEvent.getCalendarItemEvent().self() != null &&
                calendarItemEvent.getCalendarItemEvent().self().getId() != null)
        {
            key = calendarItemEvent.getCalendarItemEvent().self().getId();

            calendarItemEventMap.put(key, calendarItemEvent);
        }
        else
        {
            // -1 means the event has no local key yet. Example: the first such event gets 0 and
            // the next gets 1, and storing the first again (repoId 0) overwrites slot 0 instead of
            // adding an entry.
            if (calendarItemEvent.getRepoId() == -1L)
            {
                key = ++retainIndex;
            }
            else
            {
                key = calendarItemEvent.getRepoId();
            }
            calendarItemEventMap.put(key, calendarItemEvent);
        }

        // Written back so the caller can later fetch the event with getRetainedCalendarItemEvent
        // using the same key.
        calendarItemEvent.setRepoId(key);
        return key;
    }

    /**
     * Asks the server to send an immediate reminder for the event's calendar item. The body is a
     * new reminder with only the immediate flag set.
     */
    @Subscribe
    public void onPutImmediateRemindEvent(final PutImmediateRemindEvent event) {
        ParroCallback<RCalendarItemReminder> callback = new ParroCallback<RCalendarItemReminder>() {
            @Override
            protected void onSuccess(Call<RCalendarItemReminder> call,
                                     Response<RCalendarItemReminder> response)
            {
                BusProvider.getInstance().post(new PutImmediateRemindResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RCalendarItemReminder> call, RetrofitError error) {
                BusProvider.getInstance().post(new PutImmediateRemindResponseEvent(error));
            }
        };

        CalendarApi calendarApi = RestApiDispenser.getRestApi(CalendarApi.class);
        RCalendarItemReminder reminder = new RCalendarItemReminder();
        reminder.setImmediate(true);

        calendarApi.sendReminder(event.getCalendarItemEvent().getCalendarItem().self().getId(),
                                 reminder)
                   .enqueue(callback);
    }

    /**
     * Blocking, paged fetch of all calendar item events for one account role, meant for sync work.
     * execute() runs on the calling thread, so it must not run on Android's main thread. It
     * returns whatever was collected, and advances the role's stored modified-since mark only when
     * the last request succeeded.
     */
    public List<RCalendarItemEventPrimer> getCalendarItems(Account account, PRole role)
    {
        HashMap<String, String> param = new HashMap();

        // Uses the no-auth dispenser because each call carries an explicit auth header built from
        // the given account.
        CalendarApi calendarApi = RestApiDispenserNoAuth.getRestApi(CalendarApi.class, getContext());

        if (Constants.isTeacher()) param.put("additional", "readcount");
        param.put("sortDateSince", itemSinceFormat.print(getPreviousMonday()));

        // Page size passed as the second RequestRange argument; the first argument advances by the
        // number of items received.
        int size = 20;
        List<RCalendarItemEventPrimer> calendarEvents = new ArrayList<RCalendarItemEventPrimer>();
        PCalendarMeta calendarMeta = AccountRepo.getInstance().getCalendarMeta(role.getRoleId());
        // With a stored mark, only changes since then are requested, and archived=BOTH makes
        // archived changes arrive as well.
        if (calendarMeta != null && calendarMeta.getModifiedSince() != null)
        {
            // The Joda DateTime is sent in its toString form, not through itemSinceFormat.
            param.put("modifiedSince", calendarMeta.getModifiedSince().toString());
            param.put("archived", "BOTH");
        }

        int size1 = 0;
        boolean performNextSync = true;
        boolean successfulSync = false;
        do
        {
            RequestRange range = new RequestRange(size1, size);
            // The role is sent as identity type and role id joined by a colon.
            String roleId = role.getIdentityType() + ":" + role.getRoleId();
            Call<LinkableWrapper<RCalendarItemEventPrimer>> call =
                    calendarApi.retrieveSyncAdapter(Utils.createAuthHeader(account), roleId, range, param);
            try
            {
                Response<LinkableWrapper<RCalendarItemEventPrimer>> response = call.execute();
                if (response.isSuccessful())
                {
                    successfulSync = true;
                    // An empty page ends paging. Example: 45 items on the server give pages of 20,
                    // 20, 5 and then 0, so four requests are made and 45 items are returned.
                    performNextSync = response.body().getItems().size() > 0;
                    size1 = size1 + response.body().getItems().size();
                    calendarEvents.addAll(response.body().getItems());
                }
                else
                {
                    // A non-2xx reply ends the loop; items from earlier pages are still returned,
                    // but the mark is not advanced.
                    successfulSync = false;
                }
            } catch (IOException e)
            {
                // Network failures are logged and end the loop the same way a failed reply does.
                e.printStackTrace();
                successfulSync = false;
            }

            // The loop ends on the first empty page or the first failure, whichever comes first.
            if (!performNextSync || !successfulSync) break;

        } while (true);

        if (successfulSync && calendarMeta != null)
        {
            // Starts from the stored mark and takes the latest lastModifiedAt among the fetched
            // items. If the mark is null, the first item sets it. This block is skipped when no
            // calendar meta is stored for the role.
            DateTime highestModified = calendarMeta.getModifiedSince();
            for (RCalendarItemEventPrimer eventItemPrimer : calendarEvents)
            {
                if (highestModified == null || eventItemPrimer.getLastModifiedAt().isAfter(highestModified))
                {
                    highestModified = eventItemPrimer.getLastModifiedAt();
                }
            }

            // The mark only moves forward, and it is saved through AccountRepo so the next sync
            // asks only for newer changes. Example: a stored mark at 10:00 and items modified up
            // to 10:05 move it to 10:05; if nothing is newer, nothing is written.
            if (calendarMeta.getModifiedSince() == null ||
                    calendarMeta.getModifiedSince().isBefore(highestModified))
            {
                calendarMeta.setModifiedSince(highestModified);
                AccountRepo.getInstance().updateLocalCalendarMeta(calendarMeta);
            }
        }

        return calendarEvents;
    }

    /**
     * Always returns true; the showCalendarSyncButton field is not read.
     */
    public boolean isShowCalendarSyncButton() {
        return true;
    }
}
