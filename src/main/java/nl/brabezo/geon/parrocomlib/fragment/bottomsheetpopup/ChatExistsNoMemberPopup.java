/*
 * Builds a bottom-sheet popup for a chat that already exists. Its action asks for access to that
 * chat's family room. The factory stores the popup model and a string map under separate argument
 * keys. onCreate restores the map, mirrors the activity-wide selected-member list, and gets the
 * activity's router. Tapping the action dismisses the sheet and posts a
 * ChildConversationRequestAccessEvent on the event bus. The event carries the map's "familyRoomId"
 * entry, parsed as a long.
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
import java.util.HashMap;
import java.util.List;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChildConversationRequestAccessEvent;
import nl.brabezo.geon.parrocomlib.model.PopupAction;
import nl.brabezo.geon.parrocomlib.model.PopupChatExistsModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class ChatExistsNoMemberPopup extends BottomSheetPopup<PopupChatExistsModel> {


    /**
     * Argument key for the string map. The map must contain a numeric "familyRoomId" value for the
     * action button to work.
     */
    private static final String EXISTING_ADMIN = "EXISTING_ADMIN";
    /**
     * Matches the base class key, so BottomSheetPopup.onCreate finds the model that newInstance
     * stored here.
     */
    private static String STUB = "STUB";

    private HashMap<String, String> existingAdminMap;
    private TextView backButton;
    private TextView sheetActionButton;
    private BaseActivityRouter activityRouter;
    private SelectedChatMemberListViewModel selectedChatMemberListViewModel;
    private List<RIdentityPrimer> selectedRecipients;

    public static ChatExistsNoMemberPopup newInstance(PopupAction stub, HashMap<String, String> existingAdminMap) {
        ChatExistsNoMemberPopup fragment = new ChatExistsNoMemberPopup();
        Bundle args = new Bundle();
        args.putSerializable(STUB, stub);
        args.putSerializable(EXISTING_ADMIN, existingAdminMap);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentInteractionListener {
        void onCancel();

        void onSave(HashMap<String, String> existingAdminMap);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedRecipients = new ArrayList<>();
        selectedChatMemberListViewModel = ViewModelProviders
                .of(getActivity())
                .get(SelectedChatMemberListViewModel.class);
        selectedChatMemberListViewModel.getSelectedMemberLiveData().observe(this, new Observer<List<RIdentityPrimer>>() {
            @Override
            public void onChanged(@Nullable List<RIdentityPrimer> newlySelectedRecipients) {
                // The shared list is cleared and refilled in place on each selection change from
                // the activity-scoped ViewModel.
                selectedRecipients.clear();
                selectedRecipients.addAll(newlySelectedRecipients);
            }
        });
        // Requires a ParroBaseActivity host, otherwise the cast throws.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        // When the key is missing, existingAdminMap stays null, and the action button's lookup
        // would then throw NullPointerException.
        if (getArguments() != null && getArguments().containsKey(EXISTING_ADMIN)) {
            existingAdminMap = (HashMap<String, String>) getArguments().getSerializable(EXISTING_ADMIN);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The router is fetched again before the base class builds the dialog.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected View.OnClickListener createActionButton() {
        View.OnClickListener returnValue = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This overrides the base action: stub.onAction() is not called. The sheet is
                // dismissed and the request goes out as a bus event instead of through the router.
                dismiss();
                // Long.parseLong throws NumberFormatException when "familyRoomId" is missing (a
                // null string) or not a decimal number. For example, "42" gives the room id 42L.
                BusProvider.getInstance()
                        .post(new ChildConversationRequestAccessEvent(
                                Long.parseLong(existingAdminMap.get("familyRoomId"))
                        ));
            }
        };
        return returnValue;
    }


}
