/*
 * Keeps a client-side list of items for a paged, incrementally refreshed collection in step with
 * server responses. A load or load-more event hands in the list to work on. loadItems or
 * loadMoreItems then builds query parameters and calls the subclass's retrieve method with a
 * callback. On success the callback merges the returned items into currentItems, sorts them,
 * advances currentModifiedSince to the newest modification time seen, derives a ResponseRange,
 * raises serverTotal and posts a response event on the shared bus. On failure it posts an error
 * event, and a ResetLocalCacheEvent on that bus empties this state.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadMoreEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public abstract class AbstractBatchRepo<ITEMTYPE extends GeonLinkable, EVENTTYPE extends AbstractLoadEvent<ITEMTYPE>, MOREEVENTTYPE extends AbstractLoadMoreEvent<ITEMTYPE>, RETURNTYPE extends AbstractLoadResponseEvent<ITEMTYPE>>
{

    /**
     * Working list, taken by reference from the latest load event and then changed in place by
     * merging, sorting and resets, so whoever owns the event's list sees the same changes.
     */
    protected List<ITEMTYPE> currentItems;

    /**
     * Newest lastModifiedAt seen across loaded items; it is sent as modifiedSince on incremental
     * loads and cleared on full loads and cache resets.
     */
    protected DateTime currentModifiedSince;

    /**
     * The pattern writes a literal 'Z', which matches the real offset only because the constructor
     * sets this format's time zone to UTC.
     */
    private final SimpleDateFormat modifiedSinceFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * Anonymous Otto subscriber registered on the shared bus by the constructor; Otto keeps
     * delivering to it until this same object is unregistered.
     */
    public Object deleteRepoObject;

    private Context context;

    /**
     * Largest total reported by response ranges; setServerTotal decides when it may shrink.
     */
    private long serverTotal;

    public AbstractBatchRepo(Context context)
    {
        this.context = context;
        modifiedSinceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The repo itself is not registered on the bus; this inner object relays each
        // ResetLocalCacheEvent to onResetLocalCache, which subclasses may override.
        deleteRepoObject = new Object()
        {
            @Subscribe
            public void onResetRepo(ResetLocalCacheEvent event)
            {
                onResetLocalCache();
            }
        };

        BusProvider.getInstance().register(deleteRepoObject);
    }

    public Context getContext()
    {
        return context;
    }

    public Bus getBus()
    {
        // Always the process-wide bus from BusProvider, the same one that response and reset
        // events travel on.
        return BusProvider.getInstance();
    }

    public List<ITEMTYPE> getCurrentItems()
    {
        return currentItems;
    }

    public DateTime getCurrentModifiedSince()
    {
        return currentModifiedSince;
    }

    /**
     * Subclasses issue the request with the given range and parameters and must hand the outcome
     * to callback, which does all merging and event posting.
     */
    abstract protected void retrieve(
        EVENTTYPE event,
        RequestRange range,
        HashMap<String, String> params,
        ParroCallback<LinkableWrapper<ITEMTYPE>> callback);

    abstract protected void retrieveMore(
        MOREEVENTTYPE event,
        RequestRange range,
        HashMap<String, String> params,
        ParroCallback<LinkableWrapper<ITEMTYPE>> callback);

    /**
     * Called anew for each load, so subclasses return a fresh, mutable map; loadItems may add
     * modifiedSince to it.
     */
    abstract protected HashMap<String, String> createParameterMap();

    /**
     * The range may be null when a non-empty response lacks a Content-Range header.
     */
    abstract protected RETURNTYPE newResponseEvent(List<ITEMTYPE> currentItems, ResponseRange range);

    abstract protected RETURNTYPE newResponseEvent(RetrofitError error);

    /**
     * The default accepts every response; returning false makes the callback drop the response
     * without merging or posting anything.
     */
    protected boolean responseInDomainContext(Linkable context)
    {
        return true;
    }

    /**
     * A full load clears the tracking timestamp so the server returns everything. A
     * modified-since-only load sends the newest known time, so only changes come back and are
     * merged into the existing list.
     */
    protected void loadItems(EVENTTYPE event)
    {
        currentItems = event.getCurrentItems();

        final ParroCallback<LinkableWrapper<ITEMTYPE>> callback = createCallback(event);

        HashMap<String, String> params = createParameterMap();

        if (event.isLastModifiedSinceOnly())
        {
            if (currentModifiedSince != null && event.isLastModifiedSinceOnly())
            {
                // Joda's toString gives an ISO 8601 timestamp with the DateTime's own offset; with
                // no known timestamp the request goes out unfiltered.
                params.put("modifiedSince", currentModifiedSince.toString());
            }
        }
        else
        {
            // Cleared before the request, so extractCurrentModifiedSince recomputes it from the
            // current and returned items alone.
            currentModifiedSince = null;
        }

        retrieve(event, event.getRequestRange(), params, callback);
    }

    /**
     * The callback captures the event so that, when the reply arrives asynchronously, it can still
     * read the event's modified-since flag and request range.
     */
    protected ParroCallback<LinkableWrapper<ITEMTYPE>> createCallback(final EVENTTYPE event)
    {
        return new ParroCallback<LinkableWrapper<ITEMTYPE>>()
        {
            @Override
            public void onSuccess(
                Call<LinkableWrapper<ITEMTYPE>> call,
                Response<LinkableWrapper<ITEMTYPE>> response)
            {
                Linkable context = getRequestContext();
                // A null request context is treated as matching.
                if (context == null || responseInDomainContext(context))
                {
                    // Order matters: merge first, then sort, then scan for the timestamp and
                    // compute the range, because both of those read the merged currentItems.
                    mergeItems(response.body().getItems(), event.isLastModifiedSinceOnly());

                    sortItems(currentItems);

                    // Maximum over the previous value, the merged list and the raw response items.
                    currentModifiedSince = extractCurrentModifiedSince(response.body().getItems());

                    // Built from this page's count and the merged size; for example, 20 new items
                    // merged into 40 held ones give 20 and 60 when none overlap.
                    ResponseRange range =
                        extractResponseRange(
                            response,
                            event.getRequestRange(),
                            response.body().getItems().size(),
                            currentItems.size());

                    // A missing Content-Range leaves serverTotal as it was.
                    if (range != null)
                    {
                        setServerTotal(range);
                    }

                    // Posts the repo's own list, not a copy, so listeners share it.
                    BusProvider.getInstance().post(newResponseEvent(getCurrentItems(), range));
                }
                else
                {
                    // Out-of-context responses are only logged; no response event is posted for
                    // this request.
                    Log.d("CHATROOM_CONTEXT", "response different chatroom");
                }

            }

            @Override
            protected void onFailed(Call<LinkableWrapper<ITEMTYPE>> call, RetrofitError error)
            {
                BusProvider.getInstance().post(newResponseEvent(error));
            }
        };
    }

    /**
     * Same pipeline as loadItems, but without the request-context check or the modifiedSince
     * parameter, and merging uses the plain overload.
     */
    protected void loadMoreItems(final MOREEVENTTYPE event)
    {
        currentItems = event.getCurrentItems();

        ParroCallback<LinkableWrapper<ITEMTYPE>> callback =
            new ParroCallback<LinkableWrapper<ITEMTYPE>>()
            {

                @Override
                public void onSuccess(
                    Call<LinkableWrapper<ITEMTYPE>> call,
                    Response<LinkableWrapper<ITEMTYPE>> response)
                {
                    mergeItems(response.body().getItems());

                    sortItems(currentItems);

                    currentModifiedSince = extractCurrentModifiedSince(response.body().getItems());

                    ResponseRange range =
                        extractResponseRange(
                            response,
                            event.getRequestRange(),
                            response.body().getItems().size(),
                            currentItems.size());

                    if (range != null)
                    {
                        setServerTotal(range);
                    }

                    BusProvider.getInstance().post(newResponseEvent(getCurrentItems(), range));
                }

                @Override
                protected void onFailed(Call<LinkableWrapper<ITEMTYPE>> call, RetrofitError error)
                {
                    BusProvider.getInstance().post(newResponseEvent(error));
                }
            };

        HashMap<String, String> params = createParameterMap();

        retrieveMore(event, event.getRequestRange(), params, callback);
    }

    /**
     * Returns null only when items were returned but no Content-Range header came with them.
     */
    protected ResponseRange extractResponseRange(
        Response response,
        RequestRange requestRange,
        int responseSize,
        int combinedSize)
    {
        if (responseSize == 0)
        {
            // "Content-Range" en dus ResponseRange is niet bekend bij lege response.
            return new ResponseRange(requestRange, responseSize, combinedSize);
        }

        String header = response.headers().get("Content-Range");

        if (header != null)
        {
            return new ResponseRange(header);
        }

        return null;
    }

    protected void mergeItems(List<ITEMTYPE> newItems)
    {
        mergeItems(newItems, false);
    }

    /**
     * Upserts by equals: each new item replaces an equal existing one at the same position, or is
     * appended when none exists. If shouldAddToItems rejects the item, the old copy is also
     * removed. For example, [A, B, C] merged with B' equal to B finds index 1, removes B to give
     * [A, C], then inserts B' to give [A, B', C].
     */
    protected void mergeItems(List<ITEMTYPE> newItems, boolean isLastModifiedSinceOnly)
    {
        if (currentItems == null)
        {
            // The first load adopts the response list itself, so later merges change that list.
            currentItems = newItems;
        }
        else
        {
            for (ITEMTYPE i : newItems)
            {
                int index = currentItems.indexOf(i);
                // remove drops only the first equal element, so duplicates already in the list
                // stay.
                currentItems.remove(i);

                if (shouldAddToItems(i))
                {
                    if (index > -1)
                    {
                        currentItems.add(index, i);
                    }
                    else
                    {
                        currentItems.add(i);
                    }
                }
            }
        }
    }

    /**
     * Only the first element's class is checked, so every element must be mutually comparable or
     * Collections.sort throws ClassCastException. Lists whose item type is not Comparable keep
     * their merge order.
     */
    protected void sortItems(List<ITEMTYPE> items)
    {
        if (items != null && items.size() > 0)
        {
            boolean isSortable = Comparable.class.isAssignableFrom(items.get(0).getClass());

            if (isSortable)
            {
                Collections.sort((List) currentItems);
            }
        }
    }

    /**
     * The default keeps every item; override it to filter items out of merges.
     */
    protected boolean shouldAddToItems(ITEMTYPE item)
    {
        return true;
    }

    /**
     * Returns the latest lastModifiedAt among the previous value, currentItems and itemList. A
     * null running value is replaced by whatever the next item holds, even null. For example,
     * starting from null with items at null, 10:00 and 12:00, the value goes null, 10:00, 12:00.
     */
    protected DateTime extractCurrentModifiedSince(List<ITEMTYPE> itemList)
    {
        DateTime newCurrentModifiedSince = getCurrentModifiedSince();

        // The merged list must be non-null here.
        for (ITEMTYPE existingListItem : getCurrentItems())
        {
            if (newCurrentModifiedSince == null
                || existingListItem.getLastModifiedAt() != null
                && existingListItem.getLastModifiedAt().isAfter(newCurrentModifiedSince))
            {
                newCurrentModifiedSince = existingListItem.getLastModifiedAt();
            }
        }

        for (ITEMTYPE item : itemList)
        {
            if (newCurrentModifiedSince == null
                || item.getLastModifiedAt() != null
                && item.getLastModifiedAt().isAfter(newCurrentModifiedSince))
            {
                newCurrentModifiedSince = item.getLastModifiedAt();
            }
        }

        return newCurrentModifiedSince;
    }

    /**
     * Clears the list in place, so holders of the same reference see it empty. The timestamp is
     * reset only when a list exists, while serverTotal is always zeroed.
     */
    protected void onResetLocalCache()
    {
        if (currentItems != null)
        {
            currentItems.clear();
            currentModifiedSince = null;
        }
        serverTotal = 0;
    }

    protected void setCurrentItems(List<ITEMTYPE> currentItems)
    {
        this.currentItems = currentItems;
    }

    public long getServerTotal()
    {
        return serverTotal;
    }

    /**
     * Only lets the total grow, unless the start of the range lies past its end.
     */
    public void setServerTotal(ResponseRange range)
    {
        // With serverTotal at 50, a range totalling 45 keeps 50, while a range whose start exceeds
        // its end sets 45 even though it is smaller.
        if (range.getTotalSize() > serverTotal || range.getStart() > range.getEnd())
        {
            serverTotal = range.getTotalSize();
        }
    }
}
