/*
 * Bottom sheet that offers two actions for a chat identified by id, each posting a
 * RetryOptionEvent on the Otto bus and then dismissing the sheet. The id travels in the arguments
 * and is read in onCreate. setupDialog inflates the layout, expands the sheet and attaches a
 * callback that dismisses the fragment when the sheet is swiped hidden. The choice is reported
 * only through the bus, not returned to the caller.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.RetryOptionEvent;

public class RetryDialogFragment extends BottomSheetDialogFragment {

    private static final String RETRY_CHAT_ID = "RETRY_CHAT_ID";
    /**
     * Stays null if the argument is missing, in which case both events carry a null id.
     */
    private Long retryChatId;

    /**
     * Dismissing on STATE_HIDDEN keeps the fragment in step with a sheet the user swiped away.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    public static RetryDialogFragment newInstance(Long chatId) {
        RetryDialogFragment retryDialogFragment = new RetryDialogFragment();
        Bundle arg = new Bundle();
        // putLong unboxes chatId, so a null id throws NullPointerException here.
        arg.putLong(RETRY_CHAT_ID,chatId);
        retryDialogFragment.setArguments(arg);
        return retryDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(RETRY_CHAT_ID)) {
                this.retryChatId = getArguments().getLong(RETRY_CHAT_ID);
            }
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_dialog_retry_options, null);
        dialog.setContentView(contentView);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) contentView.findViewById(R.id.coordinator);
        // The behaviour sits on the layout params of the content view's parent, the sheet
        // container, so this lookup works only after setContentView.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The instanceof test already excludes null, and the callback and expanded state are set
        // only for a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // The view with id source_camera posts RETRY and the one with id source_gallery posts
        // REMOVE.
        TextView source_camera = (TextView) contentView.findViewById(R.id.source_camera);
        TextView source_gallery = (TextView) contentView.findViewById(R.id.source_gallery);
        source_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before dismiss, carrying the id read in onCreate.
                BusProvider.getInstance().post(new RetryOptionEvent(RetryOptions.RETRY,retryChatId));
                dismiss();
            }
        });
        source_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new RetryOptionEvent(RetryOptions.REMOVE,retryChatId));
                dismiss();
            }
        });
    }

    /**
     * The two choices a RetryOptionEvent can carry.
     */
    public enum RetryOptions {
        RETRY, REMOVE;
    }
}
