/*
 * Shows the user's groups as a selectable list in a calendar-item wizard step and turns the chosen
 * groups into event recipients on the calendar item. Groups load over the event bus: getGroups
 * posts a LoadGroupEvent, and onGroupsLoaded refills the groups list that the adapter reads,
 * keeping only NORMAL groups. Each selection change rewrites eventRecipients and pushes them onto
 * calendaritemEvent, and a single tap also reports the item to the router listener. When an import
 * activity returns a background process, getCurrentGroups and pollGroupImport alternate. They
 * check the import status every three seconds until it leaves STARTED or STARTING, and then reload
 * the groups.
 */
package nl.brabezo.geon.parrocomlib.fragment.gpv3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupApi;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.event.REventRecipient;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import nl.brabezo.geon.restcontract.model.event.RRecipientTarget;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;

import retrofit2.Call;
import retrofit2.Response;

public class WizardRecipientSelectFragment extends CalendarV3BaseFragment {

    private static final String RECIPIENTS = "recipients";
    private static final String COLLEAGUE_SELECTABLE = "colleague_selectable";
    /**
     * Delay in milliseconds before each import status request made by pollGroupImport.
     */
    private static final int POLL_TIMEOUT = 3000;

    /**
     * The router cast to this fragment's listener interface; setListener assigns it and
     * detachListener clears it back to null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The same list instance is handed to groupAdapter, so onGroupsLoaded refills it in place and
     * then notifies the adapter instead of replacing it.
     */
    private List<RGroupPrimer> groups;
    private GroupAdapter groupAdapter;

    private ProgressBar importProgress;
    private View emptyGroupContainer;
    private View importGroupButton;

    private RPricingPlan pricingPlan = Constants.getPricingPlan();

    /**
     * Current recipients of the calendar item; every selection callback clears it and rebuilds it
     * from scratch rather than appending.
     */
    private ArrayList<REventRecipient> eventRecipients;
    private RGroupRecipient groupRecipient;
    /**
     * Starts as true and is carried across recreation by onSaveInstanceState and onCreate.
     */
    private boolean colleagueGroupSelectable = true;
    private boolean shouldReload = false;
    /**
     * Latest known state of the group import, replaced by each status response.
     */
    private RBackgroundProcess backgroundProcess;
    private TextView selectedRecipients;

    public static WizardRecipientSelectFragment newInstance(BaseActivityRouter router) {

        WizardRecipientSelectFragment fragment = new WizardRecipientSelectFragment();
        // No arguments bundle is set here, so onCreate starts with an empty recipient list.
        fragment.setActivityRouter(router);
        return fragment;
    }

    public static WizardRecipientSelectFragment newInstance(BaseActivityRouter router, PCalendarItemEvent item) {

        WizardRecipientSelectFragment fragment = new WizardRecipientSelectFragment();
        Bundle bundle = new Bundle();
        // The item is stored under CALENDAR_ITEM and handed with the router to setActivityRouter.
        bundle.putSerializable("CALENDAR_ITEM", item);
        fragment.setActivityRouter(router, bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(RECIPIENTS)) {
            // The argument list is copied into a new ArrayList, so the clear and add calls in the
            // selection callbacks never change the list held in the arguments.
            eventRecipients = new ArrayList<>((ArrayList<REventRecipient>) getArguments().getSerializable(RECIPIENTS));
        } else {
            eventRecipients = new ArrayList<>();
        }

        // Only a saved flag overrides the default, so a first creation keeps true.
        if (savedInstanceState != null && savedInstanceState.containsKey(COLLEAGUE_SELECTABLE)) {
            colleagueGroupSelectable = savedInstanceState.getBoolean(COLLEAGUE_SELECTABLE, true);
        }

    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        super.onCreateParroView(view, savedInstanceState);

        // Created before the adapter so both refer to one list; it stays empty until
        // onGroupsLoaded runs.
        groups = new ArrayList<>();

        importProgress = (ProgressBar) view.findViewById(R.id.import_progress);
        importProgress.setVisibility(View.GONE);

        List<RGroupPrimer> preSelected = new ArrayList<>();

        // Groups already among the recipients become the adapter's initial selection, and
        // recipients of other REventRecipient types are skipped; a list holding one
        // RGroupRecipient for group A marks only A.
        for (REventRecipient recipient : eventRecipients) {
            if (recipient instanceof RGroupRecipient) {
                preSelected.add(((RGroupRecipient) recipient).getGroup());
            }
        }

                groupAdapter = new GroupAdapter<RGroupPrimer>(view.getContext(), groups, false, preSelected) {

                    @Override
                    protected boolean isSelectable(RGroupPrimer item) {
                        // Only NORMAL groups can be toggled.
                        return item.getType().equals(RGroupType.NORMAL);
                    }

                    @Override
                    protected boolean shouldMaskGroup() {
                        return false;
                    }

            @Override
            public void onGroupSelected(RGroupPrimer group) {

                // A tap replaces any earlier choice, so the calendar item ends with exactly one
                // group recipient before the listener receives it.
                eventRecipients.clear();
                RRecipientTarget target = RRecipientTarget.GUARDIAN;
                // COLLEAGUES groups address teachers; every other type addresses guardians.
                if (group.getType().equals(RGroupType.COLLEAGUES)) {
                    target = RRecipientTarget.TEACHER;
                }

                groupRecipient = new RGroupRecipient(group, target);
                eventRecipients.add(groupRecipient);
                calendaritemEvent.getCalendarItemEvent().setRecipients(eventRecipients);
                mListener.onRecipientsSelected(calendaritemEvent);
            }

            @Override
            protected int getSelectedColor(RGroupPrimer group) {
                // Both states use the colour StaticValues derives from the group name, so the same
                // name always gets the same colour.
                return StaticValues.getTextIndexColor(group.getName());
            }

            @Override
            protected int getUnselectedColor(RGroupPrimer group) {
                return StaticValues.getTextIndexColor(group.getName());
            }

                    @Override
                    protected void onSelectionChanged(List<RGroupPrimer> items, RGroupPrimer changedItem, boolean selected) {

                        // The recipients come from the full current selection in items, not from
                        // changedItem, so a deselected group is dropped by leaving it out; with A
                        // and B selected and B removed, items holds only A and the calendar item
                        // ends with one recipient.
                        eventRecipients.clear();
                        for (RGroupPrimer item : items) {
                            RRecipientTarget recipientTarget = RRecipientTarget.GUARDIAN;
                            if (item.getType().equals(RGroupType.COLLEAGUES)) {
                                recipientTarget = RRecipientTarget.TEACHER;
                            }

                            groupRecipient = new RGroupRecipient(item, recipientTarget);
                            eventRecipients.add(groupRecipient);
                            calendaritemEvent.getCalendarItemEvent().setRecipients(eventRecipients);
                        }
            }

        };

        groupAdapter.setShowReadIndicator(false);

        emptyGroupContainer = view.findViewById(R.id.empty_group_container);
        // Hidden until a load result shows that the list is empty.
        emptyGroupContainer.setVisibility(View.GONE);
        importGroupButton = view.findViewById(R.id.import_button);
        importGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The router starts the import; its result returns through onActivityResult.
                mListener.onImportSelected(WizardRecipientSelectFragment.this);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.groups_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupAdapter);
        // Loading starts once the view exists; the answer arrives later in onGroupsLoaded.
        getGroups();
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_v3_group;
    }

    @Override
    protected void createButton(Button fab) {
        // This step shows no floating action button.
        fab.setVisibility(View.GONE);
    }

    private void getGroups() {
        // Fire-and-forget: the result comes back as a LoadGroupResponseEvent handled by
        // onGroupsLoaded.
        BusProvider.getInstance().post(new LoadGroupEvent());
    }

    @Subscribe
    public void onGroupsLoaded(LoadGroupResponseEvent event) {

        // On an error the current list and the empty-state view stay as they were, and only a
        // snackbar is shown.
        if(event.getRetrofitError() != null) {
            ErrorSnackbar.create(getView(), event.getRetrofitError());
        } else {

            groups.clear();
            groups.addAll(event.getGroupWrapper().getItems());

            // Non-NORMAL groups are gathered first and removed after the loop, because removing
            // inside the for-each loop would throw ConcurrentModificationException.
            List<RGroupPrimer> colleagueGroups = new ArrayList<>();
            for (RGroupPrimer group : groups) {
                if (group.getType() != RGroupType.NORMAL) {
                    colleagueGroups.add(group);
                }
            }
            groups.removeAll(colleagueGroups);
            Collections.sort(groups, new RGroupPrimerComparator<RGroupPrimer>() {
                @Override
                protected boolean colleagueGroupOnTop() {
                    return false;
                }
            });
            // Notified only after filtering and sorting, so the adapter redraws from the final
            // list.
            groupAdapter.notifyDataSetChanged();

            // The empty view appears whenever no NORMAL group remains, for example when the server
            // returns only a colleague group.
            if (groups != null && groups.size() == 0) {
                emptyGroupContainer.setVisibility(View.VISIBLE);
            } else {
                emptyGroupContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNext() {

    }

    @Override
    protected boolean validateForm() {
        return true;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The router must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        this.mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        this.mListener = null;
    }

    public void setColleagueGroupSelectable(boolean colleagueGroupSelectable) {
        this.colleagueGroupSelectable = colleagueGroupSelectable;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored with putSerializable as a boxed Boolean, which onCreate reads back with
        // getBoolean.
        savedInstanceState.putSerializable(COLLEAGUE_SELECTABLE, colleagueGroupSelectable);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Implemented by the router: onRecipientsSelected receives the calendar item after a single
     * tap, and onImportSelected receives this fragment when the import button is pressed.
     */
    public interface OnFragmentInteractionListener {

        void onRecipientsSelected(PCalendarItemEvent calendaritemEvent);
        void onImportSelected(Fragment fragment);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result with extras counts as an import result; if the background_process extra is
        // absent the value is null, and getCurrentGroups then just reloads the groups.
        if( resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            backgroundProcess = (RBackgroundProcess) data.getExtras().getSerializable("background_process");
            getCurrentGroups(backgroundProcess, true);
        }
    }

    /**
     * With updateUI true the status is acted on fully; with false, as pollGroupImport calls it,
     * the reload and the next poll are skipped so no second loop starts, but FAILED and COMPLETED
     * still hide the progress bar and FAILED still shows its snackbar.
     */
    private void getCurrentGroups(RBackgroundProcess backgroundProcess, boolean updateUI) {
        if( backgroundProcess != null) {
            switch (backgroundProcess.getBatchStatus()) {
                // A running import hides the empty view, shows the progress bar and schedules
                // another status check.
                case STARTED:
                case STARTING:
                    if(updateUI) {
                        emptyGroupContainer.setVisibility(View.GONE);
                        importProgress.setVisibility(View.VISIBLE);
                        pollGroupImport(backgroundProcess);
                    }
                    break;
                case FAILED:
                    ErrorSnackbar.create(coordinatorView, Constants.getString(R.string.sync_failed));
                    importProgress.setVisibility(View.GONE);
                    if(updateUI) {
                        getGroups();
                    }
                    break;
                case COMPLETED:
                    // The process end time is recorded as the last synchronization before the list
                    // reloads.
                    Constants.setSynchronizedBefore(backgroundProcess.getEndTime());
                    importProgress.setVisibility(View.GONE);
                    if(updateUI) {
                        getGroups();
                    }
                    break;
                // Any other status only reloads the list.
                default:
                    if(updateUI) {
                        getGroups();
                    }
                    break;
            }
        } else {
            if(updateUI) {
                getGroups();
            }
        }
    }

    private void pollGroupImport(final RBackgroundProcess backgroundProcess) {

        // This is reached from the STARTED or STARTING case, so with updateUI false the call makes
        // no change for those statuses.
        getCurrentGroups(backgroundProcess, false);

        // Waits, then asks the server for the import status; this happens however the wait ends
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait runs on a plain background thread, so the three seconds never block
                    // the UI thread.
                    Thread.sleep(POLL_TIMEOUT);
                } catch (InterruptedException e) {

                    GroupApi restApi = RestApiDispenser.getRestApi(GroupApi.class);

                    ParroCallback<RBackgroundProcess> callback = new ParroCallback<RBackgroundProcess>() {
                        @Override
                        public void onSuccess(Call<RBackgroundProcess> call, Response<RBackgroundProcess> response) {
                            // Each response replaces the stored process and goes back through
                            // getCurrentGroups with updateUI true. A still-running status
                            // schedules the next poll, and any other status ends the cycle:
                            // STARTED, STARTED, COMPLETED gives three requests about three seconds
                            // apart and then one reload.
                            WizardRecipientSelectFragment.this.backgroundProcess = response.body();
                            getCurrentGroups(response.body(), true);
                        }

                        @Override
                        public void onFailed(Call<RBackgroundProcess> call, RetrofitError error) {

                        }

                    };

                    // The id comes from the process passed into this method, not the field, so
                    // each poll asks about the process that scheduled it.
                    Long id = backgroundProcess.self().getId();
                    restApi.checkImportStatus(Constants.getParnassysToken(), id).enqueue(callback);

                    // After an interruption the request is still made, but the thread ends here
                    // instead of also reaching the request further down.
                    return;
                } catch (Throwable e) {
                    GroupApi restApi = RestApiDispenser.getRestApi(GroupApi.class);

                    ParroCallback<RBackgroundProcess> callback = new ParroCallback<RBackgroundProcess>() {
                        @Override
                        public void onSuccess(Call<RBackgroundProcess> call, Response<RBackgroundProcess> response) {
                            WizardRecipientSelectFragment.this.backgroundProcess = response.body();
                            getCurrentGroups(response.body(), true);
                        }

                        @Override
                        public void onFailed(Call<RBackgroundProcess> call, RetrofitError error) {

                        }

                    };

                    Long id = backgroundProcess.self().getId();
                    restApi.checkImportStatus(Constants.getParnassysToken(), id).enqueue(callback);

                    // Any other throwable is rethrown after the same request has been queued.
                    throw e;
                }

                // Normal path, reached only when the sleep finishes without being interrupted.
                GroupApi restApi = RestApiDispenser.getRestApi(GroupApi.class);

                ParroCallback<RBackgroundProcess> callback = new ParroCallback<RBackgroundProcess>() {
                    @Override
                    public void onSuccess(Call<RBackgroundProcess> call, Response<RBackgroundProcess> response) {
                        WizardRecipientSelectFragment.this.backgroundProcess = response.body();
                        getCurrentGroups(response.body(), true);
                    }

                    @Override
                    public void onFailed(Call<RBackgroundProcess> call, RetrofitError error) {

                    }

                };

                Long id = backgroundProcess.self().getId();
                // enqueue returns at once and the response arrives through the callback, so the
                // thread ends right after queuing the request.
                restApi.checkImportStatus(Constants.getParnassysToken(), id).enqueue(callback);
            }

        }).start();
    }
}
