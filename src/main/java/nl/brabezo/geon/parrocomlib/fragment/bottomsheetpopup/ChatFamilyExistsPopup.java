/*
 * Builds a bottom-sheet popup that tells the user a family chat already exists. Only the popup
 * model is passed in, under the base "STUB" key. Tapping the action hands the model's existing
 * chat rooms to the activity's router, which is cast to OnFragmentInteractionListener.
 */
package nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.model.PopupAction;
import nl.brabezo.geon.parrocomlib.model.PopupFamilyChatExistsModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;

public class ChatFamilyExistsPopup extends BottomSheetPopup<PopupFamilyChatExistsModel> {


    /**
     * Same key string as the base class, so the base restore logic finds the model.
     */
    private static String STUB = "STUB";
    private BaseActivityRouter activityRouter;

    public static ChatFamilyExistsPopup newInstance(PopupAction stub) {
        ChatFamilyExistsPopup fragment = new ChatFamilyExistsPopup();
        Bundle args = new Bundle();
        args.putSerializable(STUB, stub);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentInteractionListener {
        void onStartFamilyChat(RExistingChatRooms existingChatrooms);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The router comes from the host activity, which must be a ParroBaseActivity.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The router is fetched again before the dialog is built.
        activityRouter = ((ParroBaseActivity) getActivity()).getBaseActivityRouter();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected View.OnClickListener createActionButton() {
        View.OnClickListener returnValue = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is not dismissed and stub.onAction() is not called here. The router is
                // expected to handle onStartFamilyChat and must implement the listener, or the
                // cast throws.
                if (activityRouter != null) {
                    OnFragmentInteractionListener listener = (OnFragmentInteractionListener) activityRouter;
                    listener.onStartFamilyChat(stub.getExistingChatrooms());
                }
            }
        };
        return returnValue;
    }

}
