/*
 * Loads the guardians of one group child through the event bus and lets the teacher invite
 * ParnasSys guardians or disconnect connected parents. onCreate takes the group and child from the
 * arguments. onCreateParroView builds the list and starts the first load. loadGuardians posts a
 * request whose response rebuilds the list through the item converter. An invite or disconnect
 * posts its own request, and its response sets groupChildChanged and reloads, so that the next
 * successful load reports the updated child to the listener. The pull-to-refresh spinner marks
 * loads, and progressView marks invite and delete requests.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.ParroTextDialog;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteGroupGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteGroupGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetGroupChildGuardiansEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetGroupChildGuardiansResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostInviteParnasSysGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostInviteParnasSysGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.model.recycler.GuardianInviteItemConverter;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildGuardians;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

/**
 * Shows the parents connected to one child of a group, followed by the child's guardians known
 * in ParnasSys, so the teacher can invite those guardians by e-mail or disconnect a parent. Every
 * change is passed to the router, which hands the updated child back to the group overview.
 */
public class GroupChildParnassysInviteFragment extends ParroBaseFragment {

    /**
     * Argument keys for the group and child that newInstance stores and onCreate reads back.
     */
    private static final String SELECTED_GROUP = "GROUP";
    private static final String SELECTED_GROUPCHILD = "GROUPCHILD";
    /**
     * The ParnasSys guardians arrive as an additional object of the guardians response rather than
     * as a field, and this typed key looks them up.
     */
    private static final AdditionalObjectKey<LinkableWrapper<RParnasSysGuardian>> KEY_PARNASSYS_GUARDIANS =
            new AdditionalObjectKey<>("parnassysguardians");

    /**
     * Set in setListener and cleared in detachListener, so it is null-checked before each use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Both come from the arguments: the group supplies the id for requests and the name for the
     * decouple dialog, and the child supplies the koppeling id, first name and title.
     */
    private RGroupPrimer selectedGroup;
    private RGroupChildPrimer selectedGroupChild;

    private CoordinatorLayout coordinatorLayout;
    private View progressView;
    private PullToRefreshView pullRefresh;
    /**
     * Created in onCreateParroView and fed the merged guardian list on every successful load.
     */
    private GuardianInviteItemConverter itemConverter;

    /**
     * Set after an invite or a disconnect, so the next load of the guardians is reported to the
     * listener.
     */
    private boolean groupChildChanged = false;

    /**
     * Android recreates fragments through this public no-argument constructor, so all state must
     * come from the arguments set in newInstance.
     */
    public GroupChildParnassysInviteFragment() { }

    public static GroupChildParnassysInviteFragment newInstance(BaseActivityRouter router, RGroupPrimer selectedGroup, RGroupChildPrimer selectedGroupChild) {
        GroupChildParnassysInviteFragment fragment = new GroupChildParnassysInviteFragment();
        Bundle b = new Bundle();
        b.putSerializable(SELECTED_GROUP, selectedGroup);
        b.putSerializable(SELECTED_GROUPCHILD, selectedGroupChild);
        fragment.setActivityRouter(router, b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both selections stay null, and onCreateParroView would then fail on
        // selectedGroupChild, so this fragment has to be created through newInstance.
        if (getArguments() != null) {
            selectedGroup = (RGroupPrimer) getArguments().getSerializable(SELECTED_GROUP);
            selectedGroupChild = (RGroupChildPrimer) getArguments().getSerializable(SELECTED_GROUPCHILD);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        // The coordinator hosts every snackbar and also serves as the error view.
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);
        progressView = view.findViewById(R.id.progress);
        // Starts hidden because only invite and delete requests show it; loads use the
        // pull-to-refresh spinner instead.
        progressView.setVisibility(View.GONE);

        TextView enrolledStarting = (TextView) view.findViewById(R.id.enrolled_starting);
        // Only an enrolment that starts in the future is announced.
        if (selectedGroupChild.getEnrolledSince() != null && selectedGroupChild.getEnrolledSince().isAfterNow()) {
            enrolledStarting.setVisibility(View.VISIBLE);
            enrolledStarting.setText(Constants.getString(R.string.enrolled_starting, selectedGroupChild.getEnrolledSince().toString("dd-MM-YYYY")));
        } else {
            enrolledStarting.setVisibility(View.GONE);
        }

        // A click on a ParnasSys guardian starts the invite checks, and a decouple click on a
        // connected parent first asks for confirmation.
        itemConverter = new GuardianInviteItemConverter(new GuardianInviteItemConverter.OnParnassysGuardianClickedListener() {
            @Override
            public void onParnassysGuardianClicked(RParnasSysGuardian guardian) {
                inviteGuardian(guardian);
            }

            @Override
            public void onGuardianDecouple(RGroupGuardianPrimer guardian) {
                createRemoveGuardianDialog(guardian);
            }
        });
        GenericMultiTypeAdapter genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);

        RecyclerView guardianRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        guardianRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        guardianRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        guardianRecycler.setAdapter(genericAdapter);

        pullRefresh = (PullToRefreshView) view.findViewById(R.id.pulltorefresh);
        // Pulling down repeats the same load, including the pending change report.
        pullRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGuardians();
            }
        });

        // The first load starts as soon as the view is built.
        loadGuardians();
    }

    private void loadGuardians() {
        // Posting defers setRefreshing to the view's message queue, because on the first call from
        // onCreateParroView the view is not yet laid out.
        pullRefresh.post(new Runnable() {
            @Override
            public void run() {
                pullRefresh.setRefreshing(true);
            }
        });
        // The response arrives in onGroupChildGuardiansLoaded; the request is keyed by the group
        // id and the child's koppeling id.
        BusProvider.getInstance().post(new GetGroupChildGuardiansEvent(selectedGroup.self().getId(), selectedGroupChild.koppeling().getId()));
    }

    /**
     * Connected parents come first, then the ParnasSys guardians; the converter adds a header for
     * each of the two sections.
     */
    @Subscribe
    public void onGroupChildGuardiansLoaded(GetGroupChildGuardiansResponseEvent event) {
        // Both indicators are reset before the error check, so that a failed load also stops them.
        pullRefresh.setRefreshing(false);
        progressView.setVisibility(View.GONE);

        // On failure the previous rows stay, and groupChildChanged keeps its value, so a later
        // successful load still reports a pending change.
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }

        RGroupChildGuardians groupChildGuardians = event.getGroupChildGuardians();
        // A null guardian list or a missing additional object leaves that section empty. For
        // example, two connected parents and three ParnasSys guardians give five entries, in that
        // order.
        List<RGuardianPrimer> guardians = new ArrayList<>();
        if (groupChildGuardians.getGuardians() != null) {
            guardians.addAll(groupChildGuardians.getGuardians());
        }
        LinkableWrapper<RParnasSysGuardian> parnasSysGuardians = groupChildGuardians.getAdditionalObjects(KEY_PARNASSYS_GUARDIANS);
        if (parnasSysGuardians != null && parnasSysGuardians.getItems() != null) {
            guardians.addAll(parnasSysGuardians.getItems());
        }
        itemConverter.convert(guardians);

        // The flag is cleared before the callback, so each invite or disconnect is reported once.
        // A plain refresh with no change reports nothing, and the whole response is handed over as
        // the group child.
        if (groupChildChanged && mListener != null) {
            groupChildChanged = false;
            mListener.onSelectedGroupChildChanged(groupChildGuardians);
        }
    }

    /**
     * Only a guardian with an e-mail address whom the teacher may invite gets an invitation; for
     * the others the reason is explained.
     */
    private void inviteGuardian(RParnasSysGuardian guardian) {
        // Permission is checked before the address: a guardian who may not be invited and has no
        // e-mail gets the permission explanation, not the missing-mail one.
        if (!guardian.isInviteAllowed()) {
            showInfoDialog(Constants.getString(R.string.invite_no_permission_header),
                    Constants.getString(R.string.invite_no_permission_explanation, guardian.getName(), selectedGroupChild.getFirstname()));
        } else if (guardian.getEmail() == null || guardian.getEmail().isEmpty()) {
            showInfoDialog(Constants.getString(R.string.invite_no_mail_header),
                    Constants.getString(R.string.invite_no_mail_explanation, guardian.getName()));
        } else {
            // Stays visible until onGuardianInvited hides it, whether the request succeeds or
            // fails.
            progressView.setVisibility(View.VISIBLE);
            BusProvider.getInstance().post(new PostInviteParnasSysGuardianEvent(selectedGroup.self().getId(), selectedGroupChild.koppeling().getId(), guardian));
        }
    }

    @Subscribe
    public void onGuardianInvited(PostInviteParnasSysGuardianResponseEvent event) {
        progressView.setVisibility(View.GONE);
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }
        // The confirmation names the address that the response event carries for the invited
        // guardian.
        ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.invite_sent_to, event.getParnasSysGuardian().getEmail()));
        // The flag must be set before the reload so that the reload's response reports the new
        // state to the listener.
        groupChildChanged = true;
        loadGuardians();
    }

    private void createRemoveGuardianDialog(final RGroupGuardianPrimer guardian) {
        // The body is filled with the guardian's name, then the group's name.
        String body = String.format(Constants.getString(R.string.invite_decouple), guardian.getName(), selectedGroup.getName());
        ParroTextDialog confirmDeleteDialog = new ParroTextDialog(getContext());
        confirmDeleteDialog.setTitle(Constants.getString(R.string.invite_decouple_title));
        confirmDeleteDialog.setBody(body);
        // Only the positive button posts the delete request, carrying the guardian and the group;
        // its response arrives in onDeletedGuardianLink.
        confirmDeleteDialog.setPositiveButton(Constants.getString(R.string.invite_decouple_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressView.setVisibility(View.VISIBLE);
                BusProvider.getInstance().post(new DeleteGroupGuardianEvent(guardian, selectedGroup));
                dialogInterface.dismiss();
            }
        });
        confirmDeleteDialog.setNegativeButton(Constants.getString(R.string.invite_decouple_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmDeleteDialog.show();
    }

    @Subscribe
    public void onDeletedGuardianLink(DeleteGroupGuardianResponseEvent event) {
        // Handles the response the same way as onGuardianInvited: hide progress, show the error or
        // a confirmation, then flag the change and reload.
        progressView.setVisibility(View.GONE);
        if (event.getRetrofitError() != null) {
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }
        ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.removed_guardian_link));
        groupChildChanged = true;
        loadGuardians();
    }

    private void showInfoDialog(String title, String body) {
        ParroTextDialog infoDialog = new ParroTextDialog(getContext());
        infoDialog.setTitle(title);
        infoDialog.setBody(body);
        infoDialog.setPositiveButton(Constants.getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        infoDialog.show();
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // This screen has no action button.
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected String getFragmentTitle() {
        // An empty title is used while no child is known.
        return selectedGroupChild != null ? selectedGroupChild.getName() : "";
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_groupchild_parnassys_invite;
    }

    @Override
    protected View getErrorView() {
        // The base error view is used until the coordinator has been found in onCreateParroView.
        return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The cast fails with a ClassCastException when the router does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * This interface must be implemented by the activity router of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The parents of the child changed; the group child carries the new state.
         */
        void onSelectedGroupChildChanged(RGroupChildPrimer groupChild);
    }
}
