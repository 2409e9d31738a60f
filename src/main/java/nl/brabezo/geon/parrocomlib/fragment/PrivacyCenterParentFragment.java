/*
 * Shows a guardian the list of their children and, when a child is picked, that child's privacy
 * settings in a bottom sheet. On every resume it posts LoadGuardianChildEvent with the logged-in
 * role id and the same list the adapter displays, asking for the "privacycentresetting" additional
 * object. A LoadGuardianChildResponseEvent refreshes the adapter. Tapping a child, or any item in
 * its options menu, posts GetPrivacySettingsForChildEvent. The response opens
 * MyAccountPrivacyBottomSheetFragment, which is editable or read-only depending on the child's
 * privacy centre state.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.IdentityChildProfileAdapter;
import nl.brabezo.geon.parrocomlib.component.DividerNotAfterFinalItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSettingState;

/**
 * This Fragment shows a parent how the privacy settings work and how he can adjust theirs
 */

public class PrivacyCenterParentFragment extends ParroBaseFragment {

    private OnFragmentInteractionListener mListener;
    private IdentityChildProfileAdapter<RGuardianChildPrimer> identityAdapter;

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView childRecycler;

    /**
     * A single list instance is shared by the adapter and every LoadGuardianChildEvent, so its
     * contents are what the recycler shows after notifyDataSetChanged.
     */
    private List<RGuardianChildPrimer> guardianChildren;

    public PrivacyCenterParentFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PrivacyCenterParentFragment.
     */
    public static PrivacyCenterParentFragment newInstance(BaseActivityRouter baseActivityRouter) {
        PrivacyCenterParentFragment fragment = new PrivacyCenterParentFragment();
        fragment.setActivityRouter(baseActivityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created here and not in onCreateParroView, so it outlives view recreation,
        // and the adapter built later refers to this same instance.
        guardianChildren = new ArrayList<>();
    }

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinator);

        TextView privacyHeaderText = view.findViewById(R.id.privacy_parent_header).findViewById(R.id.header);
        privacyHeaderText.setText(Constants.getString(R.string.privacy_parent_header));

        childRecycler = view.findViewById(R.id.my_children);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        DividerNotAfterFinalItemDecoration dividerNotAfterFinalItemDecoration = new DividerNotAfterFinalItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // The decoration draws dividers between rows but none after the last child.
        childRecycler.addItemDecoration(dividerNotAfterFinalItemDecoration);

        identityAdapter = new IdentityChildProfileAdapter<RGuardianChildPrimer>(getContext(), guardianChildren) {
            @Override
            protected void onItemSelected(RGuardianChildPrimer identity) {
                BusProvider.getInstance().post(new GetPrivacySettingsForChildEvent(identity));
            }

            @Override
            protected void onOptionsPressed(final RGuardianChildPrimer identity, int position, View view) {
                PopupMenu popupMenu = new PopupMenu(PrivacyCenterParentFragment.this.getContext(), view, Gravity.RIGHT);
                popupMenu.inflate(R.menu.myaccount_options);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The switch has only a default branch, so every menu item requests the
                        // child's privacy settings; returning false leaves the click unconsumed.
                        switch (item.getItemId()) {
                            default:
                                BusProvider.getInstance().post(new GetPrivacySettingsForChildEvent(identity));
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        };

        childRecycler.setLayoutManager(linearLayoutManager);
        childRecycler.setAdapter(identityAdapter);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_privacy_parent_center;
    }

    @Override
    protected void setListener(BaseActivityRouter listener) {
        mListener = (OnFragmentInteractionListener) listener;
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_my_account);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The logged-in role id is used as the guardian id, and the children are reloaded on each
        // resume.
        Long guardianId = Constants.getAuthRoleId();
        LoadGuardianChildEvent loadGuardianChildEvent = new LoadGuardianChildEvent(guardianId, guardianChildren);
        // The key must match the AdditionalObjectKey read in onPrivacySettingChangeEvent;
        // otherwise no setting is found and the sheet always opens as editable.
        loadGuardianChildEvent.setAdditional("privacycentresetting");
        BusProvider.getInstance().post(loadGuardianChildEvent);
    }

    @Subscribe
    public void onGuardianChildrenLoaded(LoadGuardianChildResponseEvent loadGuardianChildResponseEvent) {
        if (loadGuardianChildResponseEvent.getRetrofitError() == null) {
            // Only a refresh is needed on success, since the loaded children are expected in the
            // shared guardianChildren list.
            identityAdapter.notifyDataSetChanged();
        } else {
            ErrorSnackbar.create(coordinatorLayout, "Kinderen ophalen mislukt");
        }
    }

    @Subscribe
    public void onPrivacySettingChangeEvent(GetPrivacySettingsForChildResponseEvent getPrivacySettingsForChildResponseEvent) {
        if (getPrivacySettingsForChildResponseEvent.getRetrofitError() == null) {
            RPrivacyCentreSetting privacySettingsForChild = getPrivacySettingsForChildResponseEvent.getGuardianChild().getAdditionalObjects(new AdditionalObjectKey<>("privacycentresetting"));

            // A child with no setting, or with state OPEN or PERIOD_OPEN, gets an editable sheet;
            // any other state opens it read-only.
            boolean isEditable = privacySettingsForChild == null ||  privacySettingsForChild.getState() == RPrivacyCentreSettingState.OPEN || privacySettingsForChild.getState() == RPrivacyCentreSettingState.PERIOD_OPEN;

            MyAccountPrivacyBottomSheetFragment myAccountPrivacyBottomSheetFragment
                    = MyAccountPrivacyBottomSheetFragment.newInstance(getPrivacySettingsForChildResponseEvent.getPrivacySettings(),
                    isEditable);
            // Uses the support fragment manager of the host activity, so the sheet belongs to the
            // activity rather than to this fragment.
            myAccountPrivacyBottomSheetFragment.show(getActivity().getSupportFragmentManager(), myAccountPrivacyBottomSheetFragment.getTag());
        } else {
            // A failed request shows the error in a snackbar on the coordinator, and no sheet is
            // opened.
            ErrorSnackbar.create(coordinatorLayout, getPrivacySettingsForChildResponseEvent.getRetrofitError());
        }
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * An empty contract: setListener casts the router to it, so the router must implement it.
     */
    public interface OnFragmentInteractionListener {
    }
}
