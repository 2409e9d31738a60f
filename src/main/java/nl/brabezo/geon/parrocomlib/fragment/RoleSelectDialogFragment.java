/*
 * Shows a dialog that cannot be cancelled, listing the roles given through setEmploymentList.
 * Tapping a row posts an EmploymentSelectEvent, dismisses the dialog and tells the router.
 * setEmploymentList must be called before onCreate, which otherwise falls back to an empty list.
 * Across recreation only the first role's account name is saved, and onCreate reads that account's
 * roles back from AccountRepo.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.adapter.RoleAdapter;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.EmploymentSelectEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * Dialog in which a user employed at more than one school picks the school to log in with. The
 * picked role is made the active one and the listener is told, which finishes the login.
 */
public class RoleSelectDialogFragment extends DialogFragment {

    private static final String ACCOUNT_NAME = "account_name";

    /**
     * The router handed to newInstance; it is not put in the arguments because a router with a
     * lifecycle cannot be serialised. After recreation the activity's router is used instead.
     */
    private BaseActivityRouter activityRouter;
    /**
     * Null until setEmploymentList or onCreate runs. After onCreate it is never null, and
     * onSaveInstanceState relies on that.
     */
    private List<PRole> employmentList;

    public static RoleSelectDialogFragment newInstance(BaseActivityRouter router) {
        RoleSelectDialogFragment fragment = new RoleSelectDialogFragment();
        fragment.activityRouter = router;
        return fragment;
    }

    public void setEmploymentList(List<PRole> employmentList) {
        this.employmentList = employmentList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The roles are database rows, so after recreation they are read again for the account.
        if (employmentList == null && savedInstanceState != null && savedInstanceState.containsKey(ACCOUNT_NAME)) {
            // A list set directly wins over the saved account. For example, recreating with saved
            // account "x" and no list set loads every role of "x".
            employmentList = AccountRepo.getInstance().getRolesForAccount(savedInstanceState.getString(ACCOUNT_NAME));
        }
        // With no saved state and no list, the dialog shows no rows at all.
        if (employmentList == null) {
            employmentList = new ArrayList<>();
        }
        // A role must be chosen to finish the login.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_dialog_role_select, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every row tap goes to onRoleSelected through this anonymous subclass.
        recyclerView.setAdapter(new RoleAdapter(getActivity(), true, employmentList) {
            @Override
            protected void onItemSelected(PRole role) {
                onRoleSelected(role);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(Constants.getString(R.string.role_select_title))
                .setView(recyclerView)
                .create();
    }

    private void onRoleSelected(PRole role) {
        // Otto delivers posts synchronously, so subscribers to the new role have run before the
        // dialog closes and the router hears of it.
        BusProvider.getInstance().post(new EmploymentSelectEvent(role));
        dismiss();

        // The router from newInstance is used first. That field is null after recreation, so the
        // activity's router is used instead.
        BaseActivityRouter router = activityRouter != null ? activityRouter
                : ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        // A router that does not implement the interface is skipped without any error.
        if (router instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) router).onRoleSelected();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the first role's account name is saved; onCreate reloads every role of that
        // account. An empty list saves nothing, so a recreated dialog stays empty.
        if (!employmentList.isEmpty()) {
            outState.putString(ACCOUNT_NAME, employmentList.get(0).getAccountName());
        }
        super.onSaveInstanceState(outState);
    }

    public interface OnFragmentInteractionListener {
        void onRoleSelected();
    }
}
