/*
 * Shows a scrollable calendar list and keeps it in step with the event bus. Loads are posted as
 * LoadCalendarItemEvent or LoadMoreCalendarItemEvent, and the @Subscribe handlers apply the
 * matching responses to currentItems and the CalendarItemAdapter. The user's role decides whether
 * the scheduler info bar and add button appear, or whether organisations are fetched to check for
 * an ended pricing plan. Selections go through setSelectedItem, which highlights the item in
 * two-pane mode and tells the host listener. Between onResume and onPause, a floating date header
 * follows the first visible row and slides away two seconds after scrolling stops.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.CalendarItemAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.FloatingHeaderUpdateScrollListener;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.InfoBar;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.component.demo.CalendarSyncDemo;
import nl.brabezo.geon.parrocomlib.component.demo.MarkreadDemo;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ArchiveCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetOrganisationEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetOrganisationResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PopCalendarItemFragmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemoteConfigResponse;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetrieveSingleCalendarItemResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SaveRsvpResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateCommitmentsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventNotificationType;

import org.joda.time.DateTime;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener} interface.
 */
public class CalendarItemOverviewFragment extends AbstractOverviewFragment<RCalendarItemEventPrimer, RCalendarItemEventPrimer> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Cast from the router in setListener and set to null in detachListener, so it is null outside
     * that window.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built in createNewAdapter over currentItems; most response handlers call it directly.
     */
    private CalendarItemAdapter calendarItemAdapter;
    private PopupMenu popupMenu;
    /**
     * Created in createMenuButton; the mark-read demo is only created when this one reports it
     * will not be shown, so at most one of the two is set up per build.
     */
    private CalendarSyncDemo demo;
    private MarkreadDemo markreadDemo;
    /**
     * Item returned by the create screen (request code 0) in onActivityResult; the next
     * onCalendarItemsLoaded scrolls to it once, selects it in two-pane mode, then clears it.
     */
    private RCalendarItemEvent newCalendarItemEvent;
    /**
     * Set by the today button when today's row is not loaded yet; while true,
     * onCalendarItemsLoaded keeps requesting further pages until today appears or the server total
     * is reached.
     */
    private boolean gotoToday = false;
    private TextView floatingHeader;
    private FloatingHeaderUpdateScrollListener floatingScrollListener;
    /**
     * Upward slide distance used to hide the floating header; recomputed on every onResume.
     */
    private int headerMoveY;
    /**
     * Created lazily on the first idle callback and then reused; each idle restarts it and each
     * scroll cancels it.
     */
    private CountDownTimer countDownTimer;

    private InfoBar infoBar;
    private InfoPopupBar infoEndedBar;
    private Button menuButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CalendarItemOverviewFragment.
     */
    public static CalendarItemOverviewFragment newInstance(BaseActivityRouter router) {
        // Only the router is set, with no arguments, so selectedItemId stays unset and the
        // overflow menu is built.
        CalendarItemOverviewFragment fragment = new CalendarItemOverviewFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param itemId the id of the selected item to show
     * @return A new instance of fragment CalendarItemOverviewFragment.
     */
    public static CalendarItemOverviewFragment newInstance(BaseActivityRouter router, Long itemId) {
        CalendarItemOverviewFragment fragment = new CalendarItemOverviewFragment();
        Bundle args = new Bundle();
        // The id is stored as a primitive long, so itemId must not be null or unboxing throws; a
        // non-null selectedItemId later hides the overflow menu in createMenuButton.
        args.putLong("ITEM_ID", itemId);
        fragment.setActivityRouter(router, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the restored selection is highlighted only in two-pane mode, where
        // list and detail are shown together.
        if (savedInstanceState != null && selectedItem != null && isTwoPane()) {
            calendarItemAdapter.setSelectedItem((selectedItem));
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);
        infoBar = view.findViewById(R.id.info_bar);
        infoEndedBar = view.findViewById(R.id.info_ended_bar);

        // A single role check drives three choices below: info bar content, empty-state text, and
        // add button visibility.
        boolean isTeacher = Constants.isTeacher();

        if (isTeacher) {
            infoBar.setText(R.string.calendar_scheduler_info);
            infoBar.setTextColor(R.color.parro_white);
            infoBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.parro_avatar_purple_normal));
            // The bar's shown or hidden state is stored under this fixed key, so all teacher
            // sessions share it.
            infoBar.setVisibilityCacheKey("prefs_key_scheduler_howto");
            infoBar.setTextOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                   browserIntent.setData(Uri.parse("https://vendor.example/in-actie/gespreksplanner"));
                                                   startActivity(browserIntent);
                                               }
                                           }
            );
            // Teachers never see the ended-licence bar; only the non-teacher branch asks for
            // organisations, which is what can fill that bar.
            infoEndedBar.setVisibility(View.GONE);
        } else {
            infoBar.setVisibility(View.GONE);
            infoEndedBar.setVisibility(View.GONE);
            // The answer arrives in onGetOrganisationResponse, which fills the ended bar if any
            // organisation's plan has ended.
            BusProvider.getInstance().post(new GetOrganisationEvent());
        }

        View empty = view.findViewById(R.id.empty_calendar);
        TextView emptyBody = empty.findViewById(R.id.empty_body);
        TextView emptyExplain = empty.findViewById(R.id.empty_explain);
        emptyExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://vendor.example/in-actie/agenda"));
                startActivity(browserIntent);
            }
        });
        // Teachers keep the clickable explanation below the empty text; parents get their own text
        // and the explanation is hidden.
        if (isTeacher) {
            emptyBody.setText(Constants.getString(R.string.calendar_empty_teacher));

        } else {
            emptyBody.setText(Constants.getString(R.string.calendar_empty_parent));
            emptyExplain.setVisibility(View.GONE);
        }

        FloatingActionButton addbutton = view.findViewById(R.id.add_agenda_item);
        if (Constants.isTeacher()) {
            addbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCreateNewAgendatItem(CalendarItemOverviewFragment.this);
                    }
                }
            });
        } else {
            // Besides hiding the button, clearing its CoordinatorLayout behavior stops the layout
            // from applying that behavior to it.
            addbutton.hide();
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) addbutton.getLayoutParams();
            layoutParams.setBehavior(null);
        }

        floatingHeader =  view.findViewById(R.id.floating_header);

        // The same button is rebuilt by createMenuButton each time a remote config response
        // arrives.
        menuButton = (Button) view.findViewById(R.id.menu_button);
        createMenuButton(menuButton);
    }

    protected void createMenuButton(Button menuButton) {

        // When the fragment was opened for one item id, the overflow menu is hidden and no popup
        // or demos are created.
        if (selectedItemId != null) {
            menuButton.setVisibility(View.GONE);
            return;
        }

        // Must come before the click listener is set, because the listener calls popupMenu.show()
        // on this field.
        createPopupMenu(menuButton);

        menuButton.setTypeface(StaticValues.getParroFont());
        menuButton.setRotation(90);
        menuButton.setTextSize(24);
        menuButton.setText("\uE60C");
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });

        menuButton.setVisibility(View.VISIBLE);

        // Each rebuild makes new demo objects, replacing the ones from earlier calls.
        demo = new CalendarSyncDemo(this, menuButton);
        if (!demo.willBeShown()) {
            markreadDemo = new MarkreadDemo(this, menuButton);
        }
    }

    @Subscribe
    public void onRemoteConfigResponse(RemoteConfigResponse remoteConfigResponse) {
        // Runs createMenuButton again on the stored button, which creates a new popup menu and new
        // demos each time.
        createMenuButton(menuButton);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the click as handled; ids not listed here fall through and return
        // false.
        if (id == R.id.sync_settings) {
            mListener.onSelectPhoneCalendar();
            return true;
        } else if (id == R.id.mark_read) {
            // The matching response is handled in onMarkReadResponse, which updates read state
            // locally and refreshes counters.
            BusProvider.getInstance().post(new MarkReadEvent(true));
            return true;
        } else {
            return false;
        }
    }

    private void createPopupMenu(Button menuButton) {
        // Creating the popup menu
        popupMenu = new PopupMenu(getActivity(), menuButton);
        popupMenu.setOnMenuItemClickListener(this);
        // Both entries are in group 1 with order 1, and their ids are the two that onMenuItemClick
        // checks.
        popupMenu.getMenu().add(1, R.id.sync_settings, 1, "Koppel agenda");
        popupMenu.getMenu().add(1, R.id.mark_read, 1, "Markeer gelezen");
    }

    public interface OnFragmentInteractionListener {
        void onCreateNewAgendatItem(Fragment fragment);

        void onCalendarItemSelected(Fragment fragment, RCalendarItemEventPrimer item);

        void onSelectPhoneCalendar();

        void onShowFeedbackForm();

        void onSwitchAccount(Long id);
    }

    @Subscribe
    public void onGetOrganisationResponse(GetOrganisationResponseEvent responseEvent) {
        // On an error nothing is changed, so the ended bar keeps the GONE state set in
        // onCreateParroView.
        if (responseEvent.getRetrofitError() == null) {
            boolean ended = false;
            ROrganisationPrimer ended_organisation = null;

            // Stops at the first organisation whose plan is ENDED; with several ended
            // organisations, only the first is named.
            for(ROrganisationPrimer primer : responseEvent.getOrganisations().getItems()) {
                if (primer.getPricingPlan() == RPricingPlan.ENDED) {
                    ended = true;
                    ended_organisation = primer;
                    break;
                }
            }

            if (ended) {
                infoEndedBar.setText("Licentie van " + ended_organisation.getName()+" is verlopen. Lees meer.");
                infoEndedBar.setCloseVisible(true);
                // The cache key is the organisation's id, so the bar's cached visibility is kept
                // separately for each organisation.
                infoEndedBar.setVisibilityCacheKey(Long.toString(ended_organisation.self().getId().longValue()));
            }
        }
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // When the adapter is Headerable, the item count comes from its getActualItems() instead
        // of the full adapter count; otherwise the normal count is used.
        return new LinearLayoutManagerWithSmoothScroller(getContext()) {
            @Override
            public int getItemCount() {
                if (recyclerView.getAdapter() instanceof Headerable) {
                    Headerable adapter = (Headerable) recyclerView.getAdapter();
                    return  adapter.getActualItems();
                }
                return super.getItemCount();

            }
        };
    }


    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The adapter works on currentItems; its two callbacks send selection to setSelectedItem
        // and deletion to an archive request.
        calendarItemAdapter = new CalendarItemAdapter(getContext(), currentItems) {
            @Override
            protected void onCalendarItemSelected(RCalendarItemEventPrimer item) {
                CalendarItemOverviewFragment.this.setSelectedItem(item);

            }

            @Override
            protected void onItemDelete(RCalendarItemEventPrimer item) {
                // A delete from the list is posted as an archive; onCalendarItemArchivedResponse
                // then reloads the list and clears the selection if needed.
                BusProvider.getInstance().post(new ArchiveCalendarItemEvent(item));
            }
        };
        return calendarItemAdapter;
    }

    @Override
    protected void createButton(Button menuButton) {
        menuButton.setTypeface(StaticValues.getParroFont());
        menuButton.setText("\uE691");
        menuButton.setTextSize(24);
        menuButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int todayPosition = calendarItemAdapter.getPositionForToday();
                // -1 means today is not among the loaded rows, so the next page is requested after
                // the loaded items. For example, with 40 loaded, skip is 40 and the load chain in
                // onCalendarItemsLoaded scrolls once today arrives.
                if (todayPosition == -1) {
                    gotoToday = true;
                    onStartLoadMore(currentItems.size());

                } else {
                    recyclerView.smoothScrollToPosition(todayPosition);
                }
            }
        });

    }

    @Override
    protected ArrayList<RCalendarItemEventPrimer> getListFromRepo() {
        // Each call starts a new list and copies the repo's items into it, so adding to
        // currentItems does not add to the repo's list object.
        currentItems = new ArrayList<>();

        List<RCalendarItemEventPrimer> repoList = CalendarRepo.getInstance().getCurrentItems();
        if (repoList != null && !repoList.isEmpty()) {
            currentItems.addAll(repoList);
        }
        return currentItems;
    }

    @Override
    protected void getItems() {
        super.getItems();
        // The flag is true whenever items were already restored from the repo.
        BusProvider.getInstance().post(new LoadCalendarItemEvent(currentItems, !currentItems.isEmpty()));
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    /**
     * Left empty because loading happens in onResume through getItems, which runs on every resume.
     */
    @Override
    protected void getItemsOnCreate() {
    }

    @Override
    protected void setSelectedItem(RCalendarItemEventPrimer selectedItem) {
        super.setSelectedItem(selectedItem);
        // The highlight is updated only in two-pane mode, but the host is told about any non-null
        // selection in both layouts.
        if (isTwoPane()) {
            if (calendarItemAdapter != null) {
                calendarItemAdapter.setSelectedItem(selectedItem);
            }
        }

        if ((selectedItem != null) && (mListener != null)) {
            mListener.onCalendarItemSelected(this, selectedItem);
        }
    }

    @Override
    protected void selectedItemIdNotInInitialList(Long selectedItemId) {
        RetrieveSingleCalendarItemEvent retrieveSingleCalendarItemEvent = new RetrieveSingleCalendarItemEvent(selectedItemId);
        // With merging off, refreshOnSingleItemEdit selects the returned item, or asks the host to
        // switch account if the request failed.
        retrieveSingleCalendarItemEvent.setMergeInItems(false);
        BusProvider.getInstance().post(retrieveSingleCalendarItemEvent);
    }

    @Override
    public void onStartPullToRefresh() {
        BusProvider.getInstance().post(new LoadCalendarItemEvent(currentItems, true));
    }

    @Override
    public void onStartLoadMore(int skip) {
        super.onStartLoadMore(skip);
        // Requests pages of 20 starting at skip; for example, skip 40 asks for items 40 to 59.
        BusProvider.getInstance().post(new LoadMoreCalendarItemEvent(currentItems, new RequestRange(skip, 20L)));
    }

    /**
     * only called from event!
     */
    @Subscribe
    public void onCalendarItemsLoaded(LoadCalendarItemResponseEvent result) {
        // The sync demo is only started while the list holds one page or less (20 items or fewer).
        if (currentItems != null && currentItems.size() <= 20) {
            if (demo != null) {
                demo.startDemo();
            }
        }
        onItemsLoaded(result);

        // Keeps chaining loads while today is still missing and the server has more. For example,
        // with total 75 and 40 loaded, it requests skip 40. The return skips scrolling, button
        // visibility and counters until the chain ends.
        if (gotoToday && calendarItemAdapter.getPositionForToday() == -1 &&
                currentItems.size() < result.getResponseRange().getTotalSize()) {
            onStartLoadMore(currentItems.size());
            return;
        }

        // Reached once today is found or everything is loaded; the flag is cleared either way, but
        // scrolling only happens if today exists.
        if (gotoToday) {
            gotoToday = false;
            int positionForToday = calendarItemAdapter.getPositionForToday();
            if (positionForToday > -1) {
                recyclerView.smoothScrollToPosition(positionForToday);
            }
        }

        if (result.getItems() == null || result.getItems().isEmpty()) {
            setActionButtonVisibility(View.GONE);
        } else {
            setActionButtonVisibility(View.VISIBLE);
        }

        // A newly saved item not found in the list gives a negative position, so the list scrolls
        // to the top instead.
        if (newCalendarItemEvent != null && calendarItemAdapter != null && recyclerView != null) {
            int position = calendarItemAdapter.getPositionForItem(newCalendarItemEvent);
            if (position < 0) {
                position = 0;
            }
            recyclerView.smoothScrollToPosition(position);
            if (isTwoPane()) {
                calendarItemAdapter.setSelectedItem(newCalendarItemEvent);
                mListener.onCalendarItemSelected(this, newCalendarItemEvent);
            }
            newCalendarItemEvent = null;
        }

        // Counters are requested after each load; their response can start the mark-read demo.
        BusProvider.getInstance().post(new GetRoleCountersEvent());
    }

    @Subscribe
    public void onRSVPSavedResponse(SaveRsvpResponseEvent responseEvent) {
        if (responseEvent.getRetrofitError() == null) {
            // RSVP state lives in the item's additional objects under "rsvp"; a new primer is
            // created if none is there, and its value is taken from the response before the list
            // is redrawn.
            RCalendarItemRSVPPrimer primer = responseEvent.getCalendarItemEvent().getAdditionalObjects(new AdditionalObjectKey<>("rsvp"));
            if (primer == null) {
                primer = new RCalendarItemRSVPPrimer();
            }
            primer.setRsvp(responseEvent.getRsvpPrimer().getRsvp());
            responseEvent.getCalendarItemEvent().getAdditionalObjects().put("rsvp", primer);
            calendarItemAdapter.notifyDataSetChanged();
        } else {
            ErrorSnackbar.create(coordinatorLayout, responseEvent.getRetrofitError());
        }
    }

    @Subscribe
    public void onDeleteCalendarItemResponseEvent(DeleteCalendarItemResponseEvent responseEvent) {
        // A successful delete only updates this list in two-pane mode; in single pane a success is
        // ignored here and only errors are shown.
        if (responseEvent.getError() == null && isTwoPane()) {
            removeCalendarItem(responseEvent.getCalendarItemEvent());
        } else if (responseEvent.getError() != null) {
            ErrorSnackbar.create(coordinatorLayout, responseEvent.getError());
        }
    }

    @Subscribe
    public void onCalendarItemArchivedResponse(ArchiveCalendarItemResponseEvent responseEvent) {
        if (responseEvent.getError() == null) {
            removeCalendarItem(responseEvent.getArchivedItem());
        }
    }

    /**
     * Instead of removing the row locally, the whole list is reloaded; if the removed item was
     * selected, the highlight is cleared and the detail is asked to close.
     */
    private void removeCalendarItem(RCalendarItemEventPrimer deletedItem) {
        BusProvider.getInstance().post(new LoadCalendarItemEvent(currentItems, true));

        // Depends on the item's equals, so a different instance describing the same item still
        // counts as the selection.
        if (deletedItem.equals(selectedItem)) {
            calendarItemAdapter.setSelectedItem(null);
            BusProvider.getInstance().post(new PopCalendarItemFragmentEvent(deletedItem));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles two kinds of result. An edited item copies its additional objects and read state
        // onto every loaded item that equals it. A create result (request 0, OK) is remembered for
        // the next load; the reload in onResume then redraws the list.
        if (data != null && data.getExtras().containsKey("CALENDARITEM_EVENT")) {
            RCalendarItemEvent updatedItem = (RCalendarItemEvent) data.getExtras().getSerializable("CALENDARITEM_EVENT");
            for (RCalendarItemEventPrimer item : currentItems) {
                if (item.equals(updatedItem)) {
                    item.setAdditionalObjects(updatedItem.getAdditionalObjects());
                    item.setReadBy(updatedItem.getReadBy());
                }
            }
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            newCalendarItemEvent = (RCalendarItemEvent) data.getExtras().getSerializable("SAVED_CALENDAR_ITEM");
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.calendar_item_saved));
        }
    }

    @Subscribe
    public void refreshCalendarOnNotification(CalendarRefreshEvent event) {
        // Counters are refreshed before the list is reloaded from the current items.
        BusProvider.getInstance().post(new UpdateRoleCountersEvent());
        BusProvider.getInstance().post(new LoadCalendarItemEvent(currentItems, true));
    }

    @Subscribe
    public void updateCommitmentsEvent(UpdateCommitmentsEvent event) {
        BusProvider.getInstance().post(new LoadCalendarItemEvent(currentItems, true));
    }

    @Subscribe
    public void refreshOnSingleItemEdit(RetrieveSingleCalendarItemResponseEvent responseEvent) {
        // Failing to fetch an item that was requested without merging (opened by id) makes the
        // host switch account using the response's calendar id.
        if (!responseEvent.isMergeInItems() && responseEvent.getRetrofitError() != null) {
            mListener.onSwitchAccount(responseEvent.getCalendarId());
        } else {
            if (responseEvent.isMergeInItems()) {
                // Merged results are already in the shared items, so only a redraw is needed.
                calendarItemAdapter.notifyDataSetChanged();
            } else {
                setSelectedItem(responseEvent.getCalendarItemEvent());
            }
        }
    }

    /**
     * Reads the unread calendar count straight from the role; a null employment throws.
     */
    public static int getUnreadCount(PRole employment) {
        return employment.getUnreadCalendarItems();
    }

    @Override
    protected boolean showShoftBackButton() {
        return false;
    }

    @Subscribe
    public void onGetRoleCountersResponseEvent(GetRoleCountersResponseEvent responseEvent) {
        PRole employment = responseEvent.getEmployment();
        if (employment != null) {
            int unreadCount = employment.getUnreadCalendarItems();
            // The mark-read demo is offered only when more than one calendar item is unread, and
            // only if the sync demo was not going to be shown.
            if (unreadCount > 1) {
                if (markreadDemo != null) {
                    markreadDemo.startDemo();
                }
            }
        }
    }

    @Subscribe
    public void onMarkReadResponse(MarkReadResponseEvent responseEvent) {

        if (responseEvent.getError() == null) {
            // A calendar-only response marks every loaded item as read in the app; otherwise only
            // items whose id is in the response's list are marked, checking each id against each
            // item.
            if (responseEvent.isCalendarItemsOnly()) {
                for (RCalendarItemEventPrimer primer : currentItems) {

                    primer.setReadBy(REventNotificationType.APP);
                }

            } else {
                for (Long eventId : responseEvent.getEventIds()) {
                    for (RCalendarItemEventPrimer primer : currentItems) {
                        if (primer.self().getId().equals(eventId)) {
                            primer.setReadBy(REventNotificationType.APP);
                        }
                    }
                }
            }

            if (calendarItemAdapter != null) {
                calendarItemAdapter.notifyDataSetChanged();
            }

            // Refresh role counters
            BusProvider.getInstance().post(new UpdateRoleCountersEvent());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new listener is made on each resume and removed in onPause, so only one is attached at
        // a time.
        floatingScrollListener = new FloatingHeaderUpdateScrollListener() {
            // The date pattern is read once per listener and used for every header update.
            private String dateFormat = Constants.getString(R.string.floating_date);
            @Override
            protected void onNewDate(int visibleItem) {
                CalendarItemAdapter.CalendarListItem item;
                item = calendarItemAdapter.getCurrentListItem(visibleItem);

                // A today-indicator header shows the current date. So does a header directly
                // followed by the today indicator. Any other row shows its own sort date.
                if (item.isHeader()) {
                    if (item.isTodayIndator()) {
                        floatingHeader.setText(DateTime.now().toString(dateFormat));
                    } else {
                        int itemCount = calendarItemAdapter.getItemCount();
                        // The bounds check keeps the look-ahead from reading past the last row; a
                        // header in the last row shows its own date.
                        if (itemCount > visibleItem + 1 ) {
                            CalendarItemAdapter.CalendarListItem nextItem =
                                    calendarItemAdapter.getCurrentListItem(visibleItem + 1);
                            if (nextItem.isTodayIndator()) {
                                floatingHeader.setText(DateTime.now().toString(dateFormat));
                            } else {
                                floatingHeader.setText(item.getListItem().getSortDate().toString(dateFormat));
                            }
                        } else {
                            floatingHeader.setText(item.getListItem().getSortDate().toString(dateFormat));
                        }
                    }
                } else {
                    floatingHeader.setText(item.getListItem().getSortDate().toString(dateFormat));
                }
            }

            @Override
            protected void onScrollingIdle() {
                // slide the header away after 2 seconds without scrolling
                if (countDownTimer == null) {
                    // Runs for 2000 ms with a tick interval just as long; only onFinish matters,
                    // and it slides the header out of view.
                    countDownTimer =
                            new CountDownTimer(TimeUnit.SECONDS.toMillis(2), TimeUnit.SECONDS.toMillis(2)) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    floatingHeader.animate().translationY(-headerMoveY);
                                }
                            };
                }
                // Cancelling before starting restarts the countdown, so the header hides 2 seconds
                // after the most recent idle, not after the first one.
                countDownTimer.cancel();
                countDownTimer.start();
            }

            @Override
            protected void onScrolling() {
                // Any scrolling brings the header back into view and cancels a pending hide.
                floatingHeader.setVisibility(View.VISIBLE);
                floatingHeader.animate().translationY(0);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }

            @Override
            protected void onTopReached() {
                floatingHeader.animate().translationY(-headerMoveY);
            }
        };

        recyclerView.addOnScrollListener(floatingScrollListener);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatingHeader.getLayoutParams();
        // Adds 50 to the header's measured height, top margin and vertical padding before
        // conversion; for example, height 40, margin 8 and padding 4+4 give 106 passed to
        // convertDpToPixel.
        headerMoveY = Utils.convertDpToPixel(getContext(),
                floatingHeader.getMeasuredHeight() + 50 + layoutParams.topMargin + floatingHeader.getPaddingTop() + floatingHeader.getPaddingBottom());

        // The header starts above its resting place and invisible; onScrolling makes it visible
        // and slides it back in.
        floatingHeader.setTranslationY(-headerMoveY);
        floatingHeader.setVisibility(View.INVISIBLE);

        // The list and role counters are reloaded on every resume, which also picks up results
        // applied in onActivityResult.
        getItems();
        BusProvider.getInstance().post(new GetRoleCountersEvent());
    }

    @Override
    public void onPause() {
        // Removed here to match the add in onResume, so resuming again does not stack listeners.
        recyclerView.removeOnScrollListener(floatingScrollListener);
        super.onPause();
    }


    @Override
    protected void detachListener() {
        super.detachListener();
        mListener = null;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_calendar_overview;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // Throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_calendar);
    }

    @Override
    protected long getServerTotal() {
        // The server total comes from the shared CalendarRepo, not from the latest response's
        // range.
        return CalendarRepo.getInstance().getServerTotal();

    }
}
