/*
 * Shows the user's groups as a sorted list that is loaded over the event bus: getItems,
 * pull-to-refresh, push refreshes and onResume post a LoadGroupEvent, and onGroupsLoaded rebuilds
 * currentItems from the answer. The floating button and the toolbar button pass the user's choice
 * to the router's listener. A teacher's import comes back through onActivityResult as a background
 * process, which followImport and pollImportStatus check every two seconds on a main-thread
 * handler until it leaves the started states, and then the groups are loaded again. Role counters
 * are asked for after each load and on every resume, and their answer sets the unread system news
 * count on the news button.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RGroupPrimerComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.GroupAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AnnouncementMarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GroupsRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcessStatus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Overzicht van de groepen van de gebruiker, met per groep het aantal ongelezen berichten. Een
 * leerkracht kan hier groepen uit ParnasSys importeren, een ouder kan met een code een groep
 * toevoegen. De knop in de toolbar opent het systeemnieuws.
 */
public class GroupOverviewFragment extends AbstractOverviewFragment<RGroupPrimer, RGroupPrimer> {

    /**
     * Milliseconds between two import status checks, passed to postDelayed.
     */
    private static final int IMPORT_POLL_INTERVAL = 2000;

    private OnFragmentInteractionListener mListener;

    private GroupAdapter<RGroupPrimer> groupAdapter;
    private ProgressBar importProgress;
    private Button newsButton;
    /**
     * Last count from GetRoleCountersResponseEvent. It is kept so that updateNewsButton can show
     * it whether the counters arrive before or after createButton.
     */
    private int unreadSystemNews = 0;
    /**
     * Runs on the main looper, so a poll callback can touch views. onDestroy removes every
     * callback still pending on it.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    public static GroupOverviewFragment newInstance(BaseActivityRouter activityRouter) {
        GroupOverviewFragment fragment = new GroupOverviewFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * Opens the group with the given id as soon as the groups are loaded, e.g. from a
     * notification.
     */
    public static GroupOverviewFragment newInstance(BaseActivityRouter activityRouter, Long groupId) {
        GroupOverviewFragment fragment = new GroupOverviewFragment();
        Bundle bundle = new Bundle();
        // putLong takes a primitive, so a null groupId throws a NullPointerException while it is
        // unboxed. The id is read back as selectedItemId in onGroupsLoaded.
        bundle.putLong(SELECTED_ITEM_ID, groupId);
        fragment.setActivityRouter(activityRouter, bundle);
        return fragment;
    }

    /**
     * The number on the groups tab: the unread announcements of the role.
     */
    public static int getUnreadCount(PRole role) {
        // Reads the role's own counter; a null role throws.
        return role.getUnreadAnnouncements();
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);

        importProgress = (ProgressBar) view.findViewById(R.id.import_progress);
        // Stays hidden until followImport sees an import that is still running.
        importProgress.setVisibility(View.GONE);

        TextView emptyText = (TextView) view.findViewById(R.id.list_empty);
        emptyText.setText(Constants.isTeacher() ?
                Constants.getString(R.string.empty_group_overview_teacher) :
                Constants.getString(R.string.empty_group_overview_parent));

        // Teachers import their groups from ParnasSys; parents join a group with an invite code.
        FloatingActionButton addGroupButton = (FloatingActionButton) view.findViewById(R.id.add_group_button);
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null between detachListener and setListener, so a tap in that
                // window does nothing.
                if (mListener == null) {
                    return;
                }
                if (Constants.isTeacher()) {
                    mListener.onImportSelected(GroupOverviewFragment.this);
                } else {
                    mListener.onCreateNewGroup(GroupOverviewFragment.this);
                }
            }
        });
    }

    @Override
    protected void createButton(Button actionButton) {
        // Kept so that updateNewsButton can change the text when the counters arrive later.
        newsButton = actionButton;
        updateNewsButton();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowSystemNews();
                }
            }
        });
    }

    private void updateNewsButton() {
        if (newsButton == null) {
            return;
        }
        String title = Constants.getString(R.string.action_system_news);
        // With a title T and 3 unread items the button reads "T (3)". A count of zero shows the
        // title alone.
        newsButton.setText(unreadSystemNews > 0 ? title + " (" + unreadSystemNews + ")" : title);
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The adapter is given currentItems itself, so onGroupsLoaded only has to refill that list
        // and notify. Every group can be selected, selection changes are ignored, and a tap goes
        // through setSelectedItem to the listener.
        groupAdapter = new GroupAdapter<RGroupPrimer>(getContext(), currentItems, false, new ArrayList<RGroupPrimer>()) {
            @Override
            protected boolean isSelectable(RGroupPrimer item) {
                return true;
            }

            @Override
            protected void onSelectionChanged(List<RGroupPrimer> selection, RGroupPrimer item, boolean toggled) {
            }

            @Override
            public void onGroupSelected(RGroupPrimer group) {
                setSelectedItem(group);
            }

            @Override
            protected int getSelectedColor(RGroupPrimer group) {
                return StaticValues.getTextIndexColor(group.getName());
            }
        };
        groupAdapter.setShowReadIndicator(true);
        return groupAdapter;
    }

    @Override
    protected void setSelectedItem(RGroupPrimer group) {
        super.setSelectedItem(group);
        // The base class records the selection first. Only a non-null group reaches the listener,
        // and only while one is attached.
        if (group != null && mListener != null) {
            mListener.onGroupSelected(group);
        }
    }

    @Override
    protected void getItems() {
        // The base call comes first. The answer to the event arrives as LoadGroupResponseEvent in
        // onGroupsLoaded, which also stops the refresh spinner.
        super.getItems();
        BusProvider.getInstance().post(new LoadGroupEvent());
    }

    @Override
    public void onStartPullToRefresh() {
        // Pull-to-refresh skips super.getItems and only asks for the groups again.
        BusProvider.getInstance().post(new LoadGroupEvent());
    }

    @Override
    public void onStartLoadMore(int page) {
        // All groups come in one response, so there is nothing more to load.
    }

    @Override
    protected long getServerTotal() {
        // Always 0, whatever number of groups is loaded.
        return 0;
    }

    @Subscribe
    public void onGroupsLoaded(LoadGroupResponseEvent event) {
        // Posted, as getItems posts the spinner on: it runs after it, however soon the answer comes.
        pullRefreshView.post(() -> pullRefreshView.setRefreshing(false));
        // The load-more footer is hidden on success and on error alike.
        loadMoreView.setVisibility(View.GONE);

        // On an error the shown list stays as it was and itemsLoaded is left unchanged. The deep
        // link waits and no counters are requested.
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }

        itemsLoaded = true;
        currentItems.clear();
        for (RGroupPrimer group : event.getGroupWrapper().getItems()) {
            // Groups the user left stay archived for this member and are not shown.
            if (!group.isMemberArchived()) {
                currentItems.add(group);
            }
        }
        // Sorted on every load, so the order does not depend on the order of the server's answer.
        Collections.sort(currentItems, new RGroupPrimerComparator<RGroupPrimer>());
        adapter.notifyDataSetChanged();

        // A group asked for by a deep link is opened once, after the first load.
        if (selectedItemId != null) {
            setSelectedItem(selectedItemId);
            // Cleared only after a successful load, so a failed first load keeps the request for
            // the next load.
            selectedItemId = null;
        }

        // The unread counts of the groups may have changed, so the tab counters are refreshed.
        BusProvider.getInstance().post(new GetRoleCountersEvent());
    }

    /**
     * A push message announced new content in a group.
     */
    @Subscribe
    public void onGroupsRefresh(GroupsRefreshEvent event) {
        // The whole list is loaded again, not only the group that was announced.
        BusProvider.getInstance().post(new LoadGroupEvent());
    }

    /**
     * Announcements were read in a group, so its unread counter changed.
     */
    @Subscribe
    public void onAnnouncementsRead(AnnouncementMarkReadResponseEvent event) {
        // Failed answers and answers without a group are skipped.
        if (event.getRetrofitError() == null && event.getSelectedGroup() != null) {
            // indexOf uses the group's equals. A group that is not in the list, such as an
            // archived one, gives -1 and nothing changes.
            int index = currentItems.indexOf(event.getSelectedGroup());
            if (index >= 0) {
                // The count is copied into the list's own entry, and only that row is redrawn.
                currentItems.get(index).setUnreadCount(event.getSelectedGroup().getUnreadCount());
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Subscribe
    public void onGetRoleCountersResponseEvent(GetRoleCountersResponseEvent event) {
        // An answer without an employment leaves the shown count as it was.
        if (event.getEmployment() != null) {
            unreadSystemNews = event.getEmployment().getUnreadSystemNewsItems();
            updateNewsButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A group was left or joined elsewhere, so the list is loaded again.
        if (GroupRepo.getInstance().isShouldRefresh()) {
            // The flag is cleared before loading, so one request to refresh causes exactly one
            // reload.
            GroupRepo.getInstance().setShouldRefresh(false);
            getItems();
        }
        // Runs on every resume, so the news count is fresh after returning from another screen.
        BusProvider.getInstance().post(new GetRoleCountersEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled. A cancel or any other request leaves the
        // list as it is.
        if (requestCode != 0 || resultCode != Activity.RESULT_OK) {
            return;
        }
        // An import from ParnasSys returns its background process; the groups are loaded again
        // when it has finished. A joined group is there at once.
        RBackgroundProcess backgroundProcess = null;
        if (data != null && data.getExtras() != null) {
            // If there is no extra, the process stays null and followImport loads the groups at
            // once.
            backgroundProcess = (RBackgroundProcess) data.getExtras().getSerializable("background_process");
        }
        followImport(backgroundProcess);
    }

    /**
     * Acts on the process status. A null process or status means reload now. STARTED or STARTING
     * shows the progress bar and checks again after 2000 ms. Any other status hides the bar,
     * records the end time on COMPLETED or shows an error on FAILED, and then reloads. Each poll
     * answer comes back here, so the loop runs until the status leaves the started states, a poll
     * fails or the view is gone.
     */
    private void followImport(final RBackgroundProcess backgroundProcess) {
        if (backgroundProcess == null || backgroundProcess.getBatchStatus() == null) {
            getItems();
            return;
        }
        RBackgroundProcessStatus status = backgroundProcess.getBatchStatus();
        if (status == RBackgroundProcessStatus.STARTED || status == RBackgroundProcessStatus.STARTING) {
            // Null before the view is created.
            if (importProgress != null) {
                importProgress.setVisibility(View.VISIBLE);
            }
            // The runnable keeps this process, and pollImportStatus asks for the status by its id.
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollImportStatus(backgroundProcess);
                }
            }, IMPORT_POLL_INTERVAL);
            return;
        }

        if (importProgress != null) {
            importProgress.setVisibility(View.GONE);
        }
        if (status == RBackgroundProcessStatus.COMPLETED) {
            // The end time of the finished import is stored as the last synchronisation.
            Constants.setSynchronizedBefore(backgroundProcess.getEndTime());
        } else if (status == RBackgroundProcessStatus.FAILED) {
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.sync_failed));
        }
        getItems();
    }

    private void pollImportStatus(RBackgroundProcess backgroundProcess) {
        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        // The ParnasSys token and the process id are sent. A null body is handled by followImport
        // as "no process": the groups are reloaded and the polling ends.
        groupApi.checkImportStatus(Constants.getParnassysToken(), backgroundProcess.self().getId())
                .enqueue(new ParroCallback<RBackgroundProcess>() {
                    @Override
                    public void onSuccess(Call<RBackgroundProcess> call, Response<RBackgroundProcess> response) {
                        // An answer that arrives after the view is gone is dropped, which also
                        // ends the polling.
                        if (getView() != null) {
                            followImport(response.body());
                        }
                    }

                    @Override
                    public void onFailed(Call<RBackgroundProcess> call, RetrofitError retrofitError) {
                        if (getView() != null) {
                            // A failed check ends the polling without reloading the groups.
                            importProgress.setVisibility(View.GONE);
                            ErrorSnackbar.create(coordinatorLayout, retrofitError);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Pending polls are removed so none runs after destroy. A request already on its way is
        // still dropped by the getView checks.
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected boolean showShoftBackButton() {
        return false;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_group_list);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_group_overview;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The cast throws ClassCastException if the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        super.detachListener();
        mListener = null;
    }

    /**
     * This interface must be implemented by the activity router of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The user opened a group.
         */
        void onGroupSelected(RGroupPrimer groupPrimer);

        /**
         * A parent wants to join a group with an invite code.
         */
        void onCreateNewGroup(Fragment fragment);

        /**
         * A teacher wants to import groups from ParnasSys.
         */
        void onImportSelected(Fragment fragment);

        /**
         * The user wants to read the system news.
         */
        void onShowSystemNews();
    }
}
