/*
 * Shared frame for the forms that edit account settings. A subclass names its form layout, which
 * is inflated into the stub, and implements the watcher hooks, validation and saving. While the
 * fragment is resumed, every text change re-runs validateForm and enables the save button only for
 * a valid form. The button validates once more before calling saveMyAccountSettings. The listener
 * lets a subclass tell the router that the changes were saved.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * Base for the forms that edit the current account. A subclass supplies the form layout, which is
 * inflated into this fragment's stub, checks it and saves it; the save button is enabled only
 * while the form is valid.
 */
public abstract class MyAccountEditBaseFragment extends ParroBaseFragment {

    /**
     * Protected so a subclass can call onChangesSaved from its own response handler; it is null
     * while detached.
     */
    protected OnFragmentInteractionListener mListener;
    /**
     * Exposed to subclasses as the anchor for their snackbars.
     */
    protected CoordinatorLayout coordinatorLayout;

    /**
     * Only afterTextChanged acts; one watcher instance is shared by every field a subclass
     * registers.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setActionButtonEnabled(validateForm());
        }
    };

    @Override
    protected void onCreateParroView(View view, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator);

        // The form is inflated here, so a subclass can look up its fields right after calling
        // this method.
        ViewStub stub = (ViewStub) view.findViewById(R.id.stub);
        // The layout must be set before inflate(); a ViewStub can be inflated only once.
        stub.setLayoutResource(getStubbedLayout());
        stub.inflate();
    }

    @Override
    protected void createButton(Button actionButton) {
        actionButton.setText(Constants.getString(R.string.my_account_save));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validated again at tap time rather than relying only on the enabled state of the
                // button.
                if (validateForm()) {
                    saveMyAccountSettings();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watchers are added after the subclass has filled its fields, so that prefilled text
        // does not count as an edit; the button state is then taken from the filled form.
        addWatcherToEditTexts(textWatcher);
        setActionButtonEnabled(validateForm());
    }

    @Override
    public void onPause() {
        // Removed on every pause so that the add in onResume never leaves the same watcher
        // attached twice.
        removeWatchersFromEditTexts(textWatcher);
        super.onPause();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_my_account_edit;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    /**
     * Must attach the given watcher to every field that affects validateForm, or edits to a
     * missing field will not update the button.
     */
    protected abstract void addWatcherToEditTexts(TextWatcher textWatcher);

    /**
     * Must detach from the same fields that addWatcherToEditTexts attached to.
     */
    protected abstract void removeWatchersFromEditTexts(TextWatcher textWatcher);

    /**
     * Called on every text change and on every tap, so it should be quick and free of side
     * effects.
     */
    protected abstract boolean validateForm();

    protected abstract int getStubbedLayout();

    protected abstract void saveMyAccountSettings();

    /**
     * Implemented by the router given to the subclass; onChangesSaved is called after a successful
     * save.
     */
    public interface OnFragmentInteractionListener {
        void onChangesSaved();
    }
}
