/*
 * Shows a guardian's children together with organisations and groups to choose from when starting
 * a chat. Three lists are held in fields: currentItems for children, organisations and groups.
 * Each is filled from its own source: activity-scoped LiveData observers, bus response events, or
 * the guardian-children load posted in onResume. After any source changes, itemConverter.convert
 * is run again over all three lists to rebuild the adapter's items. Clicks on children, groups or
 * organisations are passed from the converter to the router's listener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAvailableTeachersForChatResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomEvent;
import nl.brabezo.geon.parrocomlib.model.GroupListViewModel;
import nl.brabezo.geon.parrocomlib.model.recycler.ChildOrganisationGroupConverter;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.OrganisationViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

public class ParentStartChatFragment extends AbstractOverviewFragment<RIdentityPrimer, RIdentityPrimer> {

    /**
     * Intent extra key for a newly created chat room, read in onActivityResult.
     */
    public static final String NEW_CHATROOM = "NEW_CHATROOM";

    private OnFragmentInteractionListener mListener;
    private ChildOrganisationGroupConverter itemConverter;
    private List<RGroupPrimer> groups;
    private OrganisationViewModel availableTeacherListViewModel;
    private List<ROrganisationPrimer> organisations;
    private GenericMultiTypeAdapter genericAdapter;

    public ParentStartChatFragment() {

    }

    public static ParentStartChatFragment newInstance(BaseActivityRouter baseActivityRouter) {
        ParentStartChatFragment fragment = new ParentStartChatFragment();
        fragment.setActivityRouter(baseActivityRouter);
        return fragment;
    }

    public static ParentStartChatFragment newInstance(BaseActivityRouter baseActivityRouter, Long selectedRoleId) {
        ParentStartChatFragment fragment = new ParentStartChatFragment();

        Bundle args = new Bundle();
        // putLong takes a primitive long, so a null selectedRoleId throws NullPointerException
        // when unboxed here.
        args.putLong("ITEM_ID", selectedRoleId);

        fragment.setActivityRouter(baseActivityRouter, args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the activity and observed with the activity as lifecycle
        // owner, so the group list is shared with other fragments of that activity.
        ViewModelProviders
                .of(getActivity())
                .get(GroupListViewModel.class)
                .getGroupList()
                .observe(getActivity(), new Observer<List<RGroupPrimer>>() {
                    @Override
                    public void onChanged(List<RGroupPrimer> rGroupPrimers) {

                        // Emissions that arrive before createNewAdapter has built the converter
                        // are skipped.
                        if (itemConverter != null) {

                            // Groups are replaced on each emission with its normal,
                            // current-year groups. After that the converter rebuilds the items.
                            groups.clear();
                            for (RGroupPrimer group : rGroupPrimers) {
                                // Only groups of type NORMAL whose school year has not expired are
                                // kept; for example, a NORMAL group from an expired year, or a
                                // group of another type, is left out.
                                if (group.getType() == RGroupType.NORMAL && !Utils.schoolYearExpired(group.getSchooljaar())) {
                                    groups.add(group);
                                }
                            }

                            // Rebuilds the adapter items from the current children, organisations
                            // and filtered groups together.
                            itemConverter.convert(currentItems, organisations, groups);
                        }
                    }
                });

        // Activity-scoped as well; its organisation list and the teacher response event below both
        // write into the same organisations list, and whichever arrives last determines the
        // result.
        availableTeacherListViewModel = ViewModelProviders
                .of(getActivity())
                .get(OrganisationViewModel.class);

        availableTeacherListViewModel.getOrganisationLiveData()
                .observe(getActivity(), new Observer<List<ROrganisationPrimer>>() {
                    @Override
                    public void onChanged(List<ROrganisationPrimer> rOrganisationPrimers) {

                        if (itemConverter != null) {
                            // Replaces the whole list in place so the converter keeps working on
                            // the same list instance.
                            organisations.clear();
                            organisations.addAll(rOrganisationPrimers);


                            itemConverter.convert(currentItems, organisations, groups);
                        }

                    }
                });
    }


    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        super.onCreateParroView(rootView, savedInstanceState);
    }


    @Override
    protected ArrayList<RIdentityPrimer> getListFromRepo() {
        // Creates all three shared lists and returns the same currentItems instance, so later
        // clear and addAll calls change the list the base class received.
        currentItems = new ArrayList<>();
        groups = new ArrayList<>();
        organisations = new ArrayList<>();

        return currentItems;
    }

    /**
     * Nothing is fetched here; data arrives through the observers, the onResume load and bus
     * events.
     */
    @Override
    protected void getItemsOnCreate() {
    }

    @Override
    protected void getItems() {
    }

    @Override
    protected boolean showShoftBackButton() {
        return true;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {

        // Each click callback forwards to the router only while a listener is attached; clicks
        // while detached are dropped.
        itemConverter = new ChildOrganisationGroupConverter(new ChildOrganisationGroupConverter.ChildClickListener() {
            @Override
            public void onChildClicked(RIdentityPrimer child) {
                if (mListener != null) {
                    mListener.onChildClicked(child);
                }
            }

            @Override
            public void onGroupClicked(RGroupPrimer group) {
                if (mListener != null) {
                    mListener.onGroupClicked(group);
                }
            }

            @Override
            public void onOrganisationClicked(ROrganisationPrimer organisation) {
                if (mListener != null) {
                    mListener.onOrganisationClicked(organisation);
                }
            }
        });

        // The adapter draws its items through the converter, which convert refills.
        genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);

        return genericAdapter;
    }

    @Override
    protected void setSelectedItem(RIdentityPrimer item) {
        super.setSelectedItem(item);
    }

    @Override
    public void onStartLoadMore(int currentPage) {
        // We will not be needing this
    }

    @Override
    public void onStartPullToRefresh() {
        // We will not be needing this
    }

    @Override
    protected void setRecyclerAnimation() {
        // We will not be needing this
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_parent_start_chat;
    }

    @Override
    protected void setListener(BaseActivityRouter baseActivityRouter) {
        mListener = (OnFragmentInteractionListener) baseActivityRouter;
    }

    @Override
    protected void detachListener() {
        super.detachListener();
        mListener = null;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.duo_chat_start_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the guardian's children on every resume using the signed-in role id; the answer
        // arrives in onGuardianChildrenLoaded.
        Long authRoleId = Constants.getAuthRoleId();
        BusProvider
                .getInstance()
                .post(new LoadGuardianChildEvent(authRoleId, new ArrayList<>()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK and a NEW_CHATROOM extra leads to the chat room being
        // posted on the bus as a PostChatRoomEvent.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                if (null != data && data.getSerializableExtra(ParentStartChatFragment.NEW_CHATROOM) != null) {

                    RChatRoomPrimer newChatroom = (RChatRoomPrimer) data.getSerializableExtra(ParentStartChatFragment.NEW_CHATROOM);
                    BusProvider.getInstance().post(new PostChatRoomEvent(newChatroom));
                }
            }
        }
    }

    @Subscribe
    public void onGuardianChildrenLoaded(LoadGuardianChildResponseEvent responseEvent) {
        if (responseEvent.getRetrofitError() == null) {
            // Replaces the children with the loaded list and rebuilds using the organisations and
            // groups already held.
            currentItems.clear();
            currentItems.addAll(responseEvent.getItems());

            itemConverter.convert(currentItems, organisations, groups);

        } else {
            ErrorSnackbar.create(coordinatorLayout, responseEvent.getRetrofitError());
        }

    }

    @Subscribe
    public void onGetAvailableTeachersForChatEvent(GetAvailableTeachersForChatResponseEvent responseEvent) {

        if (responseEvent.getRetrofitError() == null) {

            // Rebuilds organisations from the teachers' organisations without duplicates, in order
            // of first appearance. For example, teachers from A, A, B, A yield [A, B]. The second
            // A equals lastOrganisationPrimer and is skipped, B differs and is added, and the last
            // A differs from B but is already contained. Duplicates are found with equals.
            organisations.clear();
            List<RTeacher> teachers = responseEvent.getTeachers();

            ROrganisationPrimer lastOrganisationPrimer = null;

            for (RTeacher teacher : teachers) {

                if (lastOrganisationPrimer == null) {
                    lastOrganisationPrimer = teacher.getOrganisation();

                    if (!organisations.contains(lastOrganisationPrimer)) {
                        organisations.add(lastOrganisationPrimer);
                    }
                } else if (!lastOrganisationPrimer.equals(teacher.getOrganisation())) {
                    lastOrganisationPrimer = teacher.getOrganisation();

                    if (!organisations.contains(lastOrganisationPrimer)) {
                        organisations.add(lastOrganisationPrimer);
                    }
                }
            }

            itemConverter.convert(currentItems, organisations, groups);

        } else {
            ErrorSnackbar.create(coordinatorLayout, responseEvent.getRetrofitError());
        }
    }

    @Subscribe
    public void onChatRoomsLoaded(LoadChatRoomResponseEvent responseEvent) {

    }

    /**
     * No paging is used on this screen, so the server total is reported as 0.
     */
    @Override
    protected long getServerTotal() {
        return 0;
    }

    /**
     * Reads the unread chat room count straight from the role.
     */
    public static int getUnreadCount(PRole role) {
        return role.getUnreadChatrooms();
    }

    public interface OnFragmentInteractionListener {
        void onChildClicked(RIdentityPrimer child);

        void onGroupClicked(RGroupPrimer group);

        void onOrganisationClicked(ROrganisationPrimer organisation);
    }
}
