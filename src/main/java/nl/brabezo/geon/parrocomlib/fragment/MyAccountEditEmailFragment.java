/*
 * Edits the account e-mail address. The field is prefilled from the stored account model, and the
 * input is checked with Android's e-mail pattern after trimming. Saving posts a
 * PutAccountSettingsEvent. The response handler reports success to the router and shows either a
 * confirmation or the error.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;

/**
 * Form for changing the e-mail address of the account, prefilled from the stored account model.
 */
public class MyAccountEditEmailFragment extends MyAccountEditBaseFragment {
    /**
     * Read in onCreateParroView; its names are sent back unchanged when the form is saved.
     */
    private MyAccountModel myAccountModel;
    private EditText emailView;

    public MyAccountEditEmailFragment() { }

    public static MyAccountEditEmailFragment newInstance(BaseActivityRouter activityRouter) {
        MyAccountEditEmailFragment fragment = new MyAccountEditEmailFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    @Override
    protected void onCreateParroView(View parrentalView, Bundle savedInstanceState) {
        // The super call inflates the stubbed form, so the email field can only be looked up after
        // it.
        super.onCreateParroView(parrentalView, savedInstanceState);
        myAccountModel = Constants.getMyAccountInfo();

        emailView = (EditText) parrentalView.findViewById(R.id.email);
        emailView.setText(myAccountModel.getEmail());
    }

    @Override
    protected void addWatcherToEditTexts(TextWatcher textWatcher) {
        emailView.addTextChangedListener(textWatcher);
    }

    @Override
    protected void removeWatchersFromEditTexts(TextWatcher textWatcher) {
        emailView.removeTextChangedListener(textWatcher);
    }

    /**
     * A null error means the save succeeded; otherwise the error itself is shown in the snackbar.
     */
    @Subscribe
    public void onAccountSettingsChanged(PutAccountSettingsResponseEvent ev) {
        if (ev.getRetrofitError() == null) {
            // mListener is the router set through the base class; calling it first lets the router
            // react before the confirmation is shown.
            mListener.onChangesSaved();
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.my_account_saved));
        } else {
            ErrorSnackbar.create(coordinatorLayout, ev.getRetrofitError());
        }
    }

    @Override
    protected String getFragmentTitle() {
        return getResources().getString(R.string.title_my_account);
    }

    @Override
    protected boolean validateForm() {
        return Patterns.EMAIL_ADDRESS.matcher(emailView.getText().toString().trim()).matches();
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_myaccount_email;
    }

    @Override
    protected void saveMyAccountSettings() {
        RAccountSettings rAccountSettings = new RAccountSettings();
        // Trimmed the same way as in validateForm, so the value sent is exactly the one that
        // passed validation.
        rAccountSettings.setEmail(emailView.getText().toString().trim());
        // The names are not editable on this form, so the stored values are sent along unchanged
        // with the new e-mail address.
        rAccountSettings.setFirstname(myAccountModel.getFirstName());
        rAccountSettings.setSurname(myAccountModel.getSurName());

        BusProvider.getInstance().post(new PutAccountSettingsEvent(rAccountSettings));
    }
}
