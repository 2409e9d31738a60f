/*
 * Shows the children of one group through a settings adapter, and reaches the data layer only by
 * posting events on the shared bus and handling their responses in the Subscribe methods. Loading
 * starts in getItems or pull-to-refresh, which each post a child-load request and a
 * reachability-percentage request. The responses reach the adapter through onItemsLoaded and the
 * percentage handler. The pricing plan picks the adapter: the pre-pilot variant reads the grouped
 * currentItemList, the other reads currentItems, and each turns its callbacks into bus events or
 * calls on the router's listener. Migration state decides whether auto-coupling opens a migrate
 * popup; it is fetched again on resume, when the fragment becomes visible, and when a popup
 * closes.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GroupSettingsAdapter;
import nl.brabezo.geon.parrocomlib.adapter.GroupSettingsBaseAdapter;
import nl.brabezo.geon.parrocomlib.adapter.GroupSettingsPilotAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteAmountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteAmountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPercentageReachableChildrenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPercentageReachableChildrenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedAccountsForGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedAccountsForGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedGuardiansForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetUnmatchedGuardiansForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.GroupChildRepo;
import nl.brabezo.geon.parrocomlib.rest.RestCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;

/**
 * Overzicht van kinderen binnen een groep
 */
public class GroupChildOverviewFragment
        extends AbstractOverviewFragment<RGroupPrimer, RGroupChildPrimer> implements RestCallback<RGroupChildPrimer> {

    /**
     * Extras key under which a returned intent carries an edited child; onActivityResult puts that
     * child back into the list in place of the old entry.
     */
    public static final String UPDATED_GROUPCHILD = "UPDATED_GROUPCHILD";
    /**
     * Request code checked in onActivityResult; an OK result for it sets shouldUpdate, which makes
     * onResume reload the list.
     */
    public static final int BULK_RESULT_CODE = 23542;
    /**
     * Set from the router in setListener and cleared in detachListener, so most callbacks check it
     * for null before using it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Keeps the adapter built by createNewAdapter so the response handlers can push the
     * percentage, the invite amount and collapse calls into it.
     */
    private GroupSettingsBaseAdapter groupSettingsAdapter;
    /**
     * Lists of children handed to the pre-pilot adapter; for that plan onItemsLoaded resets it to
     * the single list from the latest response.
     */
    private List<List<RGroupChildPrimer>> currentItemList = new ArrayList<>();
    /**
     * Set after a successful bulk invite result and consumed once by onResume.
     */
    private boolean shouldUpdate = false;
    /**
     * Starts true, so auto-coupling opens the migrate popup until a response reports zero
     * unmatched guardians; no shown code sets it back to true.
     */
    private boolean shouldShowMigrationPopup = true;
    /**
     * The last migration group reported with unmatched guardians; both migrate popups receive it,
     * and it is still null before any such response arrives.
     */
    private RMigrationGroup migrationGroup;
    private PullToRefreshView pullRefresh;

    public GroupChildOverviewFragment() {
    }

    /**
     * Only the router is set; no group is put into an arguments bundle.
     */
    public static GroupChildOverviewFragment newInstance(BaseActivityRouter activityRouter) {
        GroupChildOverviewFragment fragment = new GroupChildOverviewFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    /**
     * Serializes the chosen group into a bundle under the key CONTEXT and passes that bundle to
     * setActivityRouter together with the router.
     */
    public static GroupChildOverviewFragment newInstance(BaseActivityRouter activityRouter, RGroupPrimer selectedContext) {
        GroupChildOverviewFragment fragment = new GroupChildOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONTEXT", selectedContext);
        fragment.setActivityRouter(activityRouter, bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View mainView, Bundle savedInstanceState) {
        super.onCreateParroView(mainView, savedInstanceState);
    }

    @Override
    protected ArrayList<RGroupChildPrimer> getListFromRepo() {
        // Assigns a fresh list on each call, so an adapter built earlier keeps a reference to the
        // previous list object.
        currentItems = new ArrayList<>();
        List<RGroupChildPrimer> fromRepo = GroupChildRepo.getInstance().getItems(selectedContext);
        // Repo contents are copied into currentItems, and each non-empty result also appends that
        // list to currentItemList; a null or empty result leaves currentItemList unchanged.
        if (fromRepo != null && !fromRepo.isEmpty()) {
            currentItems.addAll(fromRepo);
            currentItemList.add(currentItems);
        }
        return currentItems;
    }

    @Override
    public void onStartPullToRefresh() {
        super.onStartPullToRefresh();
        // dispatch event, refresh items
        BusProvider.getInstance().post(new LoadGroupChildEvent(this.selectedContext, this.currentItems, true));
        // Sends the same two requests as getItems, so a pull-to-refresh and the first load go
        // through the same response handlers.
        BusProvider.getInstance().post(new GetPercentageReachableChildrenEvent(selectedContext.self().getId()));
    }

    @Override
    /**
     * Creates the settings adapter for the group children
     *
     * @return the generated adapter
     */
    protected RecyclerView.Adapter createNewAdapter() {
        // Builds a single settings row from the group's flags; a null teacher-contact flag is
        // stored as false.
        List<RGroupSettings> settings = new ArrayList<>();
        RGroupSettings groupSettings = new RGroupSettings();
        groupSettings.setAllowGuardianContactGuardians(selectedContext.isAllowGuardianContactGuardians());
        groupSettings.setAllowGuardianContactTeacher(selectedContext.getAllowGuardianContactTeacher() == null ? false : selectedContext.getAllowGuardianContactTeacher());
        groupSettings.setMuted(selectedContext.isMemberMuted());
        settings.add(groupSettings);

        // The pre-pilot adapter gets currentItemList and sends child taps straight to the
        // listener; the other adapter gets currentItems and first asks for the child's unmatched
        // guardians.
        if (Constants.getPricingPlan() == RPricingPlan.PRE_PILOT) {
            groupSettingsAdapter = new GroupSettingsPilotAdapter(getContext(), settings, currentItemList) {

                @Override
                protected void setUncoupledItems(int size) {
                    if (mListener != null)
                        mListener.setUncoupledItems(size);
                }

                @Override
                protected void onGroupChildSelected(RGroupChildPrimer groupChild) {
                    if (GroupChildOverviewFragment.this.mListener != null) {
                        GroupChildOverviewFragment.this.mListener.onGroupChildSelected(GroupChildOverviewFragment.this, selectedContext, groupChild);
                    }
                }

                @Override
                protected void onSettingChanged(RGroupSettings groupSettings) {
                    BusProvider.getInstance().post(
                            new PutGroupSettingsEvent(GroupChildOverviewFragment.this.selectedContext, groupSettings));
                }

                @Override
                protected void onAutoCouplingClicked(long groupId) {
                    // In the pilot flow, auto-coupling first asks the server how many invites
                    // would go out; the answer arrives in onAmountResponse.
                    BusProvider.getInstance().post(new AutoInviteAmountEvent(selectedContext.self().getId()));
                }

                @Override
                protected void onAutoCouplingConfirmClicked() {
                    // Confirming sends the actual auto-invite; the result arrives in
                    // onInviteResponse.
                    BusProvider.getInstance().post(new AutoInviteEvent(selectedContext.self().getId()));
                }

                @Override
                protected void showPilotInfo() {
                    GroupChildOverviewFragment.this.mListener.showPilotInfo(GroupChildOverviewFragment.this);
                }
            };
        } else {
            groupSettingsAdapter = new GroupSettingsAdapter(getContext(), settings, currentItems) {

                @Override
                protected void setUncoupledItems(int size) {
                    if (mListener != null)
                        mListener.setUncoupledItems(size);
                }

                @Override
                protected void onGroupChildSelected(RGroupChildPrimer groupChild) {
                    // The child does not open yet: onGetUnmatchedGuardiansForChildResponseEvent
                    // decides between opening it and showing the migrate popup.
                    BusProvider.getInstance().post(new GetUnmatchedGuardiansForChildEvent(GroupChildOverviewFragment.this.selectedContext, groupChild));
                }

                @Override
                protected void onSettingChanged(RGroupSettings groupSettings) {
                    BusProvider.getInstance().post(
                            new PutGroupSettingsEvent(GroupChildOverviewFragment.this.selectedContext, groupSettings));
                }

                @Override
                protected void onAutoCouplingClicked(long groupId) {
                    // While unmatched guardians are known to exist, the migrate popup takes the
                    // place of the auto-coupling flow; otherwise the listener gets the groupId
                    // cast to int.
                    if (shouldShowMigrationPopup) {
                        showMigratePopup();
                    } else {
                        mListener.onAutoCouplingClicked(GroupChildOverviewFragment.this, selectedContext, (int) groupId);
                    }
                }

                @Override
                protected void onAutoCouplingConfirmClicked() {
                    BusProvider.getInstance().post(new AutoInviteEvent(selectedContext.self().getId()));
                }

                @Override
                protected void showPilotInfo() {
                    GroupChildOverviewFragment.this.mListener.showPilotInfo(GroupChildOverviewFragment.this);
                }

                @Override
                protected void onShowPrivacySettings() {
                    mListener.showPrivacySettings(GroupChildOverviewFragment.this, selectedContext);
                }
            };
        }
        return groupSettingsAdapter;
    }

    @Subscribe
    /**
     * Event handler for the get unmatched guardians request
     */
    public void onGetUnmatchedGuardiansForChildResponseEvent(final GetUnmatchedGuardiansForChildResponseEvent event) {
        // An error response is dropped without a snackbar. Without an error, a null or empty
        // guardian list opens the child through the listener, and a non-empty list opens the
        // migrate popup for that child.
        if (event.getRetrofitError() == null) {
            if (mListener != null && (event.getUnmatchedGuardians() == null || event.getUnmatchedGuardians().size() == 0))
                mListener.onGroupChildSelected(GroupChildOverviewFragment.this, selectedContext, event.getGroupChildPrimer());
            else if (event.getUnmatchedGuardians().size() > 0) {
                showMigratePopup(event.getUnmatchedGuardians(), event.getGroupChildPrimer());
            }
        }
    }

    @Subscribe
    /**
     * Event handler for the get percentage reachable children event.
     */
    public void onGetPercentageReachableChildrenResponseEvent(final GetPercentageReachableChildrenResponseEvent event) {
        if (event.getRetrofitError() == null) {
            // The percentage is dropped when no adapter has been built yet; otherwise the adapter
            // stores it and redraws.
            if (groupSettingsAdapter != null) {
                groupSettingsAdapter.setPercentage(event.getPercentageReachableChildren().getPercentage());
                groupSettingsAdapter.notifyDataSetChanged();
            }
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Subscribe
    /**
     * Handles the response event for the amount of auto-invites
     */
    public void onAmountResponse(final AutoInviteAmountResponseEvent event) {
        // On success the adapter stores the amount cast to int; on error it gets the same
        // collapse(-1) call and redraw as onInviteResponse, then the snackbar shows the error.
        if (event.getError() == null)
            groupSettingsAdapter.setAutoInviteAmount((int) event.getAutoInviteCount().getAmount());
        else {
            groupSettingsAdapter.collapse(-1);
            groupSettingsAdapter.notifyDataSetChanged();
            ErrorSnackbar.create(coordinatorLayout, event.getError());
        }
    }

    /**
     * Handles the response event for sending invites
     */
    @Subscribe
    public void onInviteResponse(final AutoInviteResponseEvent event) {
        if (event.getError() == null) {
            // On success the sent amount is passed to collapse, then the children are requested
            // again so the list reflects the invites.
            groupSettingsAdapter.collapse((int) event.getAmount().getAmount());
            // reload the group children
            BusProvider.getInstance().post(new LoadGroupChildEvent(selectedContext, currentItems, true));
        } else {
            groupSettingsAdapter.collapse(-1);
            groupSettingsAdapter.notifyDataSetChanged();
            ErrorSnackbar.create(coordinatorLayout, event.getError());
        }
    }

    @Subscribe
    public void onPutGroupSettingsResonse(PutGroupSettingsResponseEvent event) {
        // Only failures are shown; a successful save leaves the adapter untouched.
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Override
    /**
     * Handles activity results
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 4453 the adapter is rebuilt, which re-reads the group's setting flags
        // and the current lists, and is attached to the recycler view.
        if (requestCode == 4453) {
            // rebuild the adapter
            adapter = createNewAdapter();
            recyclerView.setAdapter(adapter);
        } else if (requestCode == BULK_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // Only marks the list for reload; the reload and the success snackbar happen in
            // onResume.
            this.shouldUpdate = true;
        } else if (data != null && data.getExtras() != null && data.getExtras().getSerializable(GroupChildOverviewFragment.UPDATED_GROUPCHILD) != null) {
            // replace the updated child in the list
            RGroupChildPrimer tempRGroupChild = (RGroupChildPrimer) data.getExtras().getSerializable(GroupChildOverviewFragment.UPDATED_GROUPCHILD);
            // indexOf finds the existing entry through RGroupChildPrimer equality; the returned
            // object then replaces that entry and the adapter redraws.
            int childIndex = currentItems.indexOf(tempRGroupChild);
            currentItems.set(childIndex, tempRGroupChild);
            groupSettingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_groupchild_overview;
    }


    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The router must implement OnFragmentInteractionListener, or this cast throws a
        // ClassCastException.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected void getItems() {
        super.getItems();
        // request items
        BusProvider.getInstance().post(new LoadGroupChildEvent(selectedContext, currentItems, true));
        BusProvider.getInstance().post(new GetPercentageReachableChildrenEvent(selectedContext.self().getId()));
    }

    @Subscribe
    public void onLoadGroupChildResponse(LoadGroupChildResponseEvent loadResponse) {
        // Sends bus load responses into the shared onItemsLoaded path.
        onItemsLoaded(loadResponse);
    }

    @Override
    public void onItemsLoaded(final AbstractLoadResponseEvent<RGroupChildPrimer> response) {
        // For pre-pilot, the grouped list is reset to just the new items before the base class
        // handles the response, so the pilot adapter sees one current list.
        if (Constants.getPricingPlan() == RPricingPlan.PRE_PILOT) {
            currentItemList.clear();
            currentItemList.add(response.getItems());
        }

        super.onItemsLoaded(response);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onGroupChildSelected(Fragment groupChildOverviewFragment, RGroupPrimer groupPrimer, RGroupChildPrimer groupChild);

        public void setUncoupledItems(int value);

        public void onAutoCouplingClicked(Fragment groupChildOverviewFragment, RGroupPrimer groupPrimer, int groupId);

        public void showPilotInfo(Fragment groupChildOverviewFragment);

        public void showPrivacySettings(Fragment groupChildOverviewFragment, RGroupPrimer groupPrimer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the bulk-invite flag once: shows the success message, fetches items again,
        // clears the flag and collapses the adapter.
        if (shouldUpdate) {
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.bulk_invite_success));
            getItems();
            shouldUpdate = false;
            groupSettingsAdapter.collapse(-1);
        }
        // Migration state is fetched again on resume only while the fragment reports itself
        // visible; setUserVisibleHint covers it becoming visible later.
        if (getUserVisibleHint()) {
            BusProvider.getInstance().post(new GetUnmatchedAccountsForGroupEvent(selectedContext));
        }
    }

    @Override
    public void onFailure(RetrofitError error) {
        // A RestCallback failure stops the pull-to-refresh spinner before the error is shown.
        pullRefreshView.setRefreshing(false);
        ErrorSnackbar.create(coordinatorLayout, error);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Each time the fragment is marked visible, the unmatched-account state is requested
            // again so the auto-coupling decision stays current.
            BusProvider.getInstance().post(new GetUnmatchedAccountsForGroupEvent(selectedContext));
        }
    }

    @Override
    protected long getServerTotal() {
        // Gives the base class a server total of zero.
        return 0;
    }

    @Subscribe
    public void onGetUnmatchedAccountsForGroupResponseEvent(final GetUnmatchedAccountsForGroupResponseEvent event) {
        if (event.getRetrofitError() == null) {
            // A count of zero turns the migrate popup off for auto-coupling; a non-zero count
            // keeps the group for the popups and leaves the flag as it was.
            if (event.getMigrationGroup().getUnmatchedGuardianCount() == 0) {
                shouldShowMigrationPopup = false;
            } else {
                migrationGroup = event.getMigrationGroup();
            }
        } else {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    /**
     * Shows the migrate popup for the group
     */
    private void showMigratePopup() {
        // On dismiss the unmatched accounts are requested again, so shouldShowMigrationPopup and
        // migrationGroup pick up what the sheet changed.
        MigrateParentBottomSheetFragment migrateFragment = MigrateParentBottomSheetFragment.newInstance(migrationGroup);
        migrateFragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BusProvider.getInstance().post(new GetUnmatchedAccountsForGroupEvent(selectedContext));
            }
        });
        migrateFragment.show(getActivity().getSupportFragmentManager(), migrateFragment.getTag());
    }

    /**
     * Shows the migrate popup for the unmatched guardians of a child
     */
    private void showMigratePopup(List<RMigrationGuardian> unmatchedGuardians, final RGroupChildPrimer groupChildPrimer) {
        MigrateParentBottomSheetFragment migrateFragment =
                MigrateParentBottomSheetFragment.newInstance(migrationGroup, unmatchedGuardians);
        // When the sheet finishes, the per-child lookup runs again, which opens the child if no
        // guardians remain or shows the sheet again if some do.
        migrateFragment.setFinishedListener(new MigrateParentBottomSheetFragment.OnFinishedListener() {
            @Override
            public void onFinished() {
                // After migrating, reload the unmatched guardians for the child
                BusProvider.getInstance().post(new GetUnmatchedGuardiansForChildEvent(selectedContext, groupChildPrimer));
            }
        });
        migrateFragment.show(getActivity().getSupportFragmentManager(), migrateFragment.getTag());
    }

}
