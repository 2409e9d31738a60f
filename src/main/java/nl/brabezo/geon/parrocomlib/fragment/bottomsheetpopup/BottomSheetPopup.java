/*
 * Shows a bottom-sheet dialog whose content comes from a serializable PopupAction model. The model
 * gives the title, the layout placed into the popup_body ViewStub, the cancel and action button
 * texts, whether the action button shows, and the onAction/onCancel callbacks. The model is read
 * from the arguments on first creation and from saved state afterwards. It is written back in
 * onSaveInstanceState. On dismiss it is handed to the activity-scoped PopupContentViewModel so
 * that observers can read the outcome. Subclasses override createActionButton to send the action
 * somewhere else.
 */
package nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.UserLockBottomSheetBehavior;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.model.PopupAction;
import nl.brabezo.geon.parrocomlib.model.PopupContentViewModel;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class BottomSheetPopup<STUBTYPE extends PopupAction> extends GPV3BottomSheetBaseFragment {

    /**
     * Popup model shared by every lifecycle step. onCreateView reads it without a null check, so
     * it must already be set by onCreate or onCreateDialog.
     */
    protected STUBTYPE stub;
    private static String STUB = "STUB";
    private TextView backButton;
    private TextView sheetActionButton;
    private BottomSheetCallback bottomSheetCallback;

    public static BottomSheetPopup newInstance(PopupAction stub) {
        BottomSheetPopup fragment = new BottomSheetPopup();
        Bundle args = new Bundle();
        args.putSerializable(STUB, stub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState means first creation, so the model comes from the factory
        // arguments. Otherwise it comes from the copy that onSaveInstanceState stored.
        if (savedInstanceState == null && getArguments().containsKey(STUB)) {
            stub = (STUBTYPE) getArguments().getSerializable(STUB);
        } else {
            stub = (STUBTYPE) savedInstanceState.getSerializable(STUB);
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Repeats the restore from onCreate. The model is set again before the base class builds
        // the dialog.
        if (savedInstanceState == null && getArguments().containsKey(STUB)) {
            stub = (STUBTYPE) getArguments().getSerializable(STUB);
        } else {
            stub = (STUBTYPE) savedInstanceState.getSerializable(STUB);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be inflated first, because toolbarTitle and the views found below
        // belong to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolbarTitle.setText(stub.getTitle());
        toolbarTitle.setTextSize(18);
        // The model's layout id is assigned before inflate(). The inflated view is then given to
        // the model so it can bind its own widgets.
        ViewStub stub1 = view.findViewById(R.id.popup_body);
        stub1.setLayoutResource(stub.getStubId());
        View stub = stub1.inflate();
        this.stub.onAfterInflate(stub);
        backButton = view.findViewById(R.id.popup_cancel);
        backButton.setText(this.stub.getCancelButtonText());
        backButton.setOnClickListener(createOnBackClickListener());
        sheetActionButton = view.findViewById(R.id.popup_save);
        // When the model disables the action, the save button is GONE rather than INVISIBLE, so it
        // takes up no space. Only the cancel button remains.
        if (this.stub.actionEnabled()) {
            sheetActionButton.setVisibility(View.VISIBLE);
            sheetActionButton.setText(this.stub.getActionButtontext());
            sheetActionButton.setOnClickListener(createActionButton());
        } else {
            sheetActionButton.setVisibility(View.GONE);
        }
        return view;
    }


    protected View.OnClickListener createActionButton() {
        View.OnClickListener returnValue = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onAction runs before dismiss. By the time onDismiss publishes the model to
                // PopupContentViewModel, the model already reflects the action.
                stub.onAction();
                BottomSheetPopup.this.dismiss();
            }
        };
        return returnValue;
    }

    protected View.OnClickListener createOnBackClickListener() {
        View.OnClickListener returnValue = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel path mirrors the action path: it calls the model's onCancel, then
                // dismisses.
                stub.onCancel();
                BottomSheetPopup.this.dismiss();
            }
        };
        return returnValue;
    }

    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior bottomSheetBehavior) {
        // Popups open fully expanded instead of starting in a peek state. The toolbar is styled
        // for the expanded state straight away.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        closeButton.setText("\uE621");
        toolbarExpanded();
    }

    @Override
    protected void toolbarExpanded() {
        // View.setElevation exists only from API 21, so older devices keep their default toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(Utils.convertDpToPixel(getContext(), 0));
        }
        toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        // The base toolbar's close and action buttons are hidden, because the popup uses its own
        // popup_cancel and popup_save buttons.
        closeButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected BottomSheetBehavior getBottomSheetBehavior(ViewGroup bottomSheetView) {
        // The cast assumes the sheet's parent is a CoordinatorLayout. The default behavior is
        // replaced by a UserLockBottomSheetBehavior on the layout params and returned to the
        // caller.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
        UserLockBottomSheetBehavior behavior = new UserLockBottomSheetBehavior();
        params.setBehavior(behavior);
        return behavior;
    }

    @Override
    protected void initActionButton(Button actionButton) {
        actionButton.setText(Constants.getString(R.string.wizard_hint_button_save));
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStubbedLayout() {
        // This layout is assumed to contain the popup_body ViewStub and the popup_cancel and
        // popup_save views that onCreateView looks up.
        return R.layout.fragment_bottom_popup;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored when the model is null. On recreation, onCreate then falls to its
        // saved-state branch and gets no model back.
        if (stub != null) {
            outState.putSerializable(STUB, stub);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the fragment is detached, getActivity() returns null. In that case the model is
        // not published.
        if (getActivity() != null) {
            ViewModelProviders
                    .of(getActivity())
                    .get(PopupContentViewModel.class)
                    .setPopupData(stub);
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback bottomSheetCallback) {
        this.bottomSheetCallback = bottomSheetCallback;
    }

    public interface BottomSheetCallback {
        void onCancel(PopupAction stub);

        void onSave(PopupAction stub);
    }

}
