/*
 * Lists every role from AccountRepo sorted by account name, and switches the active role when a
 * row is tapped. A tap sets switchPending, then posts EmploymentSelectEvent and
 * RefreshAccountOnSwitchEvent. onAccountChecked then either reverts to previousRole when no server
 * answer came, or tells the router which kind of restart to do. switchPending blocks further taps
 * until an answer arrives, and answers that arrive without a pending switch are ignored. The list
 * is reloaded on resume. In the share flow the unread counters and the add-account entry are
 * hidden, and every switch takes the splash screen path.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.RoleAdapter;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.EmploymentSelectEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountOnSwitchEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountOnSwitchResponseEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * Lists every role of every account on the device, grouped per account, and switches to the role
 * the user taps. After the switch the session of the new role is checked with the server before
 * the router restarts the app with it. In the share flow the list only picks the account to share
 * with, and adding an account is not offered.
 */
public class SwitchAccountFragment extends ParroBaseFragment {

    /**
     * The argument key, read in onCreate with a default of false.
     */
    private static final String SHARE_FLOW = "SHARE_FLOW";

    private OnFragmentInteractionListener mListener;

    private CoordinatorLayout coordinatorLayout;
    private RoleAdapter roleAdapter;
    /**
     * The adapter holds this same list instance, so loadRoles changes it in place and
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<PRole> roles = new ArrayList<>();
    private boolean shareFlow = false;

    /**
     * The role that was active before a switch, kept until the server check of the new role is
     * answered.
     */
    private PRole previousRole;
    /**
     * Set when a switch starts and cleared by the first answer. While it is true, taps are
     * ignored.
     */
    private boolean switchPending = false;
    /**
     * Decided when a row is tapped and read in onAccountChecked to choose between the two router
     * callbacks.
     */
    private boolean switchToOtherAccount = false;

    public SwitchAccountFragment() { }

    public static SwitchAccountFragment newInstance(BaseActivityRouter activityRouter) {
        // Without the flag the fragment runs in the normal flow, not the share flow.
        return newInstance(activityRouter, false);
    }

    public static SwitchAccountFragment newInstance(BaseActivityRouter activityRouter, boolean shareFlow) {
        SwitchAccountFragment fragment = new SwitchAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHARE_FLOW, shareFlow);
        fragment.setActivityRouter(activityRouter, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shareFlow = getArguments().getBoolean(SHARE_FLOW, false);
        }
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        // The roles are loaded before the adapter is built, so the first layout already shows
        // them.
        loadRoles();
        roleAdapter = new RoleAdapter(getContext(), roles) {
            @Override
            protected void onItemSelected(PRole role) {
                onRoleSelected(role);
            }
        };
        // In the share flow the list is a plain picker, so the unread counters are left out.
        roleAdapter.setShowUnread(!shareFlow);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(roleAdapter);

        TextView addAccountView = (TextView) view.findViewById(R.id.add_account);
        if (shareFlow) {
            addAccountView.setVisibility(View.GONE);
        } else {
            addAccountView.setVisibility(View.VISIBLE);
            addAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAddAccount();
                    }
                }
            });
        }
    }

    /**
     * An account added meanwhile (the login covered this screen) is listed when it shows again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means the view has not been created yet; onCreateParroView then loads the
        // roles itself.
        if (roleAdapter != null) {
            loadRoles();
            roleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the roles from the database, ordered per account, so each account gets one header.
     */
    private void loadRoles() {
        // The list is cleared rather than replaced, because the adapter holds this instance.
        roles.clear();
        List<PRole> employments = AccountRepo.getInstance().getEmployments();
        if (employments != null) {
            roles.addAll(employments);
        }
        // A null account name sorts as "" and so comes first, and case is ignored.
        // Collections.sort is stable, so the roles of one account keep the repository's order. For
        // example, "b", null, "A" becomes null, "A", "b".
        Collections.sort(roles, new Comparator<PRole>() {
            @Override
            public int compare(PRole lhs, PRole rhs) {
                String lhsAccount = lhs.getAccountName() != null ? lhs.getAccountName() : "";
                String rhsAccount = rhs.getAccountName() != null ? rhs.getAccountName() : "";
                return lhsAccount.compareToIgnoreCase(rhsAccount);
            }
        });
    }

    private void onRoleSelected(PRole role) {
        // Taps are ignored while a switch is waiting for its answer, or while no router is
        // attached.
        if (switchPending || mListener == null) {
            return;
        }

        // The active role is only a choice in the share flow, where it continues with the
        // current account.
        if (role.getSelected()) {
            if (shareFlow) {
                mListener.onSwitchToAcountWithSplashScreen();
            }
            return;
        }

        previousRole = null;
        // If more than one role were marked selected, the last one in sorted order would be taken.
        for (PRole candidate : roles) {
            if (candidate.getSelected()) {
                previousRole = candidate;
            }
        }
        // Example: the previous role and the tapped role are both on account "a" outside the share
        // flow, giving false and so onSwitchToOtherRole. A tapped role on "b" gives true. The
        // share flow, or having no previous role, always counts as switching to another account.
        switchToOtherAccount = shareFlow || previousRole == null
                || !TextUtils.equals(role.getAccountName(), previousRole.getAccountName());

        // Selecting the employment makes its account active; the session is then checked before
        // the app is restarted with it.
        switchPending = true;
        // Otto delivers posts synchronously, so the selection's subscribers have run before the
        // refresh request is posted.
        BusProvider.getInstance().post(new EmploymentSelectEvent(role));
        BusProvider.getInstance().post(new RefreshAccountOnSwitchEvent());
    }

    @Subscribe
    public void onAccountChecked(RefreshAccountOnSwitchResponseEvent event) {
        // An answer that arrives when no switch started here is ignored.
        if (!switchPending) {
            return;
        }
        switchPending = false;

        // Without any answer from the server the switch is undone. An answer with an error (for
        // example an expired session) still switches: the splash screen offers the login then.
        if (event.getRetrofitError() != null && event.getRetrofitError().getResponseBody() == null) {
            // The previous role is selected again. Without a previous role, nothing is
            // re-selected.
            if (previousRole != null) {
                BusProvider.getInstance().post(new EmploymentSelectEvent(previousRole));
            }
            // The list is reloaded so the row marked as selected matches the repository after the
            // revert.
            loadRoles();
            roleAdapter.notifyDataSetChanged();
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
            return;
        }

        // If the router was detached while waiting, the new role stays active but neither callback
        // runs.
        if (mListener == null) {
            return;
        }
        // The choice made at tap time decides whether the app restarts through the splash screen
        // or only switches role within the same account.
        if (switchToOtherAccount) {
            mListener.onSwitchToAcountWithSplashScreen();
        } else {
            mListener.onSwitchToOtherRole();
        }
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_switch_account);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_switch_account;
    }

    @Override
    protected View getErrorView() {
        // Falls back to the base class error view until onCreateParroView has found the
        // coordinator.
        return coordinatorLayout != null ? coordinatorLayout : super.getErrorView();
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The cast throws ClassCastException if the router does not implement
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
         * Adds a new account through the account manager.
         */
        void onAddAccount();

        /**
         * A role of another account was selected and has become the active one.
         */
        void onSwitchToAcountWithSplashScreen();

        /**
         * Another role of the same account was selected and has become the active one.
         */
        void onSwitchToOtherRole();
    }
}
