/*
 * Builds a bottom-sheet popup that offers to add one member to a chat. The factory stores the
 * popup model under "STUB" for the base class and the member under "ADD_MEMBER". onCreate restores
 * both, starts mirroring the activity-wide selected-member list, and gets the activity's router.
 * Tapping the action button hands the member to that router, which must implement
 * OnFragmentInteractionListener.
 */
package nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.model.PopupAction;
import nl.brabezo.geon.parrocomlib.model.PopupAddMemberModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class AddMemberPopup extends BottomSheetPopup<PopupAddMemberModel> {


    /**
     * Argument key for the member. It is read back in onCreate only when present, so
     * identityPrimer stays null if the key was never set.
     */
    private static final String ADD_MEMBER = "ADD_MEMBER";
    /**
     * Must hold the same string as the base class key, because BottomSheetPopup.onCreate reads the
     * popup model back under its own "STUB" key.
     */
    private static String STUB = "STUB";
    private RIdentityPrimer identityPrimer;
    private TextView backButton;
    private TextView sheetActionButton;
    private BaseActivityRouter activityRouter;
    private SelectedChatMemberListViewModel selectedChatMemberListViewModel;
    /**
     * Local copy of the activity-scoped selection. The observer refills it each time the selection
     * changes.
     */
    private List<RIdentityPrimer> selectedRecipients;

    public static AddMemberPopup newInstance(PopupAction stub, RIdentityPrimer identityPrimer) {
        AddMemberPopup fragment = new AddMemberPopup();
        Bundle args = new Bundle();
        args.putSerializable(STUB, stub);
        args.putSerializable(ADD_MEMBER, identityPrimer);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentInteractionListener {
        void onCancel();

        void onAddMember(RIdentityPrimer answer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedRecipients = new ArrayList<>();
        // The ViewModel is scoped to the activity, so this popup sees the same selection as other
        // screens hosted by that activity.
        selectedChatMemberListViewModel = ViewModelProviders
                .of(getActivity())
                .get(SelectedChatMemberListViewModel.class);
        selectedChatMemberListViewModel.getSelectedMemberLiveData().observe(this, new Observer<List<RIdentityPrimer>>() {
            @Override
            public void onChanged(@Nullable List<RIdentityPrimer> newlySelectedRecipients) {
                // The list is cleared and refilled in place rather than replaced, so the list
                // object set up in onCreate stays the one in use.
                selectedRecipients.clear();
                selectedRecipients.addAll(newlySelectedRecipients);
            }
        });
        // The cast requires the host activity to be a ParroBaseActivity. Any other host throws
        // ClassCastException here.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        if (getArguments() != null && getArguments().containsKey(ADD_MEMBER)) {
            identityPrimer = (RIdentityPrimer) getArguments().getSerializable(ADD_MEMBER);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The router is fetched again before the dialog is built, so it is set whichever lifecycle
        // callback runs first.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected View.OnClickListener createActionButton() {
        View.OnClickListener returnValue = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the base listener, this one neither calls stub.onAction() nor dismisses
                // the sheet. The router decides what happens next, and the router must implement
                // OnFragmentInteractionListener or the cast fails.
                if (activityRouter != null) {
                    OnFragmentInteractionListener listener = (OnFragmentInteractionListener) activityRouter;
                    listener.onAddMember(identityPrimer);
                }
            }
        };
        return returnValue;
    }


}
