/*
 * Lets the user edit their first name and surname, with both fields filled in from the stored
 * account model when the view is created. A shared TextWatcher is attached to and removed from
 * both fields through the two watcher overrides, and validateForm requires both to be non-empty.
 * saveMyAccountSettings sends the names together with the unchanged email as a
 * PutAccountSettingsEvent on the Otto bus. The resulting PutAccountSettingsResponseEvent is
 * handled in onAccountSettingsChanged.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.TextWatcher;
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

public class MyAccountEditPersonFragment extends MyAccountEditBaseFragment {
    private MyAccountModel myAccountModel;
    private EditText firstNameView;
    private EditText surNameTextView;
    private static String MYACCOUNT = "my_account";

    public MyAccountEditPersonFragment() { }

    public static MyAccountEditPersonFragment newInstance(BaseActivityRouter activityRouter) {
        MyAccountEditPersonFragment fragment = new MyAccountEditPersonFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View parrentalView, Bundle savedInstanceState) {
        super.onCreateParroView(parrentalView, savedInstanceState);
        // The current account data supplies the starting text of both fields and, later, the email
        // that is sent along with the save.
        myAccountModel = Constants.getMyAccountInfo();

        firstNameView = (EditText) parrentalView.findViewById(R.id.first_name);
        firstNameView.setText(myAccountModel.getFirstName());
        surNameTextView = (EditText) parrentalView.findViewById(R.id.sur_name);
        surNameTextView.setText(myAccountModel.getSurName());
    }

    @Override
    protected void addWatcherToEditTexts(TextWatcher textWatcher) {
        firstNameView.addTextChangedListener(textWatcher);
        surNameTextView.addTextChangedListener(textWatcher);
    }

    @Override
    protected void removeWatchersFromEditTexts(TextWatcher textWatcher) {
        firstNameView.removeTextChangedListener(textWatcher);
        surNameTextView.removeTextChangedListener(textWatcher);
    }

    @Subscribe
    public void onAccountSettingsChanged(PutAccountSettingsResponseEvent ev) {
        // A null error means success, so the listener is notified and the saved message shown.
        // Otherwise the Retrofit error itself is shown.
        if(ev.getRetrofitError() == null) {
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
        // Only emptiness is checked. A name of a single space has length 1 and passes, while an
        // empty first name or surname makes the form invalid.
        boolean valid = true;

        if (firstNameView.getText().length() == 0){
            valid = false;
        }

        if(surNameTextView.getText().length() == 0){
            valid = false;
        }

        return valid;
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_myaccount_person;
    }

    @Override
    protected void saveMyAccountSettings() {
        RAccountSettings rAccountSettings = new RAccountSettings();
        rAccountSettings.setFirstname(firstNameView.getText().toString());
        rAccountSettings.setSurname(surNameTextView.getText().toString());
        // The email is not edited on this screen. It is copied unchanged from the account model so
        // that the request carries it alongside the new names.
        rAccountSettings.setEmail(myAccountModel.getEmail());

        BusProvider.getInstance().post(new PutAccountSettingsEvent(rAccountSettings));
    }
}
