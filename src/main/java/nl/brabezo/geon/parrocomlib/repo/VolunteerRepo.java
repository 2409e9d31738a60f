/*
 * Loads the resource commitments of one calendar item event and fills the gaps so every resource
 * of that item has a commitment entry. loadItems records the event as domain context, which clears
 * the cache when it changes, seeds currentItems from the event, and fetches commitment details by
 * calendar item id. The success callback adds an empty commitment for each resource the server did
 * not return, then sorts with ResourceCommitmentComparator. It stores the result and posts a
 * response event on the bus, while failures post an error event. Load-more events send no request,
 * and the shared instance follows the init, getInstance, reset sequence.
 */
package nl.brabezo.geon.parrocomlib.repo;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.ResourceCommitmentComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreResourceCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadResourceCommitmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadResourceCommitmentResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.CalendarApi;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResourceCommitment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourceCommitmentPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResourceCommitment;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

import retrofit2.Call;
import retrofit2.Response;

public class VolunteerRepo
        extends
        AbstractBatchRepo<RCalendarItemResourceCommitmentPrimer, LoadResourceCommitmentEvent, LoadMoreResourceCommitmentEvent, LoadResourceCommitmentResponseEvent> {

    /**
     * Shared instance; null before init and after reset.
     */
    private static VolunteerRepo volunteerRepo;

    public static VolunteerRepo getInstance() {
        if (volunteerRepo == null) {
            throw new AssertionError("You have to call init first");
        }
        return volunteerRepo;
    }

    /**
     * Throws on repeated calls; reset clears the instance so init can run again.
     */
    public static synchronized VolunteerRepo init(ParroApplication parroApplication) {
        if (volunteerRepo != null) {
            throw new AssertionError("You already initialized me");
        }
        volunteerRepo = new VolunteerRepo(parroApplication);
        return volunteerRepo;
    }

    public static synchronized void reset() {
        if (volunteerRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        volunteerRepo = null;
    }

    private VolunteerRepo(ParroApplication parroApplication) {
        super(parroApplication);
    }

    /**
     * Calendar item event the cached commitments belong to. It is null until the first
     * setDomainContext, so the first call always counts as a change.
     */
    private RCalendarItemEvent domainContext;

    /**
     * Replaces the base load flow instead of calling super, because the response must be merged
     * with the item's resource list before it is stored.
     */
    @Subscribe
    @Override
    public void loadItems(final LoadResourceCommitmentEvent event) {
        setDomainContext(event.getCalendarItemEvent());
        // Copied so later edits of currentItems do not alter the list held by the event.
        setCurrentItems(new ArrayList<>(event.getCurrentItems()));
        ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> responseCallback = new ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> call, Response<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> response) {
                // A copy of the item's resources, so removing matched ones leaves the event's own
                // resource list untouched.
                List<RCalendarItemResourcePrimer> calendarItemResources = new ArrayList<>(event.getCalendarItemEvent().getCalendarItem().getResources());
                List<RCalendarItemResourceCommitmentPrimer> commitmentPrimers = response.body().getItems();
                // Removes each resource that already has a commitment. Example: resources R1, R2
                // and R3 with commitments for R1 and R3 leave only R2, which then gets an empty
                // placeholder.
                for (RCalendarItemResourceCommitmentPrimer commitmentPrimer : commitmentPrimers) {
                    if (calendarItemResources.contains(commitmentPrimer.getCalendarItemResource())) {
                        calendarItemResources.remove(commitmentPrimer.getCalendarItemResource());
                    }
                }
                // Resources without a commitment yet get an empty commitment of the matching type
                for (RCalendarItemResourcePrimer primer : calendarItemResources) {
                    RCalendarItemResourceCommitmentPrimer commitment;
                    // TIMESLOT resources get a timeslot commitment; every other type gets an
                    // amount commitment.
                    switch (primer.getType()) {
                        case TIMESLOT:
                            commitment = new RCalendarItemTimeslotResourceCommitment();
                            break;
                        default:
                            commitment = new RCalendarItemAmountResourceCommitment();
                            break;
                    }
                    commitment.setCalendarItemResource(primer);
                    commitmentPrimers.add(commitment);
                }
                // Sorting runs after the placeholders are added so they take their place among the
                // server commitments.
                Collections.sort(commitmentPrimers, new ResourceCommitmentComparator());
                setCurrentItems(new ArrayList<>(commitmentPrimers));
                // The response range is derived from the event's request range, the body item
                // count and the new size of currentItems.
                BusProvider.getInstance().post(newResponseEvent(
                        commitmentPrimers,
                        extractResponseRange(response,
                                event.getRequestRange(),
                                response.body().getItems().size(),
                                getCurrentItems().size())));
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> call, RetrofitError error) {
                BusProvider.getInstance().post(newResponseEvent(error));
            }
        };
        // Passes null parameters; retrieve here does not read the map, which matches
        // createParameterMap returning null.
        retrieve(event, event.getRequestRange(), null, responseCallback);
    }

    @Subscribe
    @Override
    public void loadMoreItems(LoadMoreResourceCommitmentEvent event) {
        super.loadMoreItems(event);
    }

    /**
     * Ignores the range and parameters and asks for all commitment details of the calendar item in
     * one call.
     */
    @Override
    protected void retrieve(LoadResourceCommitmentEvent event, RequestRange requestRange, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> parroCallback) {
        CalendarApi restApi = RestApiDispenser.getRestApi(CalendarApi.class);
        restApi.getCommitmentDetails(event.getCalendarItemEvent().getCalendarItem().self().getId()).enqueue(parroCallback);
    }

    /**
     * Issues no request and never calls the callback, so load-more events produce no further data.
     */
    @Override
    protected void retrieveMore(LoadMoreResourceCommitmentEvent event, RequestRange requestRange, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RCalendarItemResourceCommitmentPrimer>> parroCallback) {

    }

    @Override
    protected LoadResourceCommitmentResponseEvent newResponseEvent(List<RCalendarItemResourceCommitmentPrimer> commitmentPrimers, ResponseRange responseRange) {
        return new LoadResourceCommitmentResponseEvent(commitmentPrimers, responseRange);
    }

    @Override
    protected LoadResourceCommitmentResponseEvent newResponseEvent(RetrofitError retrofitError) {
        return new LoadResourceCommitmentResponseEvent(retrofitError);
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return null;
    }

    /**
     * Returns a new empty list when the event differs from the current domain context, which also
     * resets the cache. Otherwise it returns the cached commitments.
     */
    public List<RCalendarItemResourceCommitmentPrimer> getCurrentItems(final RCalendarItemEvent event) {
        if (setDomainContext(event)) {
            return new ArrayList<>();
        } else {
            return getCurrentItems();
        }
    }

    /**
     * Returns true after resetting the local cache and storing the event when it is not equal to
     * the stored one. The event must be non-null, since equals is called on it.
     */
    private boolean setDomainContext(final RCalendarItemEvent event) {
        if (!event.equals(domainContext)) {
            onResetLocalCache();
            domainContext = event;
            return true;
        }
        return false;
    }
}
