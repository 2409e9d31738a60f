/*
 * Lets the user change their password in a form of three fields (old, new and repeated password),
 * bound in onCreateParroView. The add and remove overrides attach one shared TextWatcher to all
 * three fields, and validateForm reports whether their lengths are acceptable.
 * saveMyAccountSettings copies the three texts into an RAccountSettings. Only when the new and
 * repeated entries match does it post that object on the Otto bus as a
 * PutAccountSettingsPasswordEvent. The answer comes back as a PutAccountSettingsResponseEvent in
 * onAccountSettingsChanged, which shows either a saved message or the error in a snackbar.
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
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsPasswordEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;

public class MyAccountEditPasswordFragment extends MyAccountEditBaseFragment {
    private MyAccountModel myAccountModel;
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText repeatPasswordView;

    public MyAccountEditPasswordFragment() { }

    /**
     * Creates the fragment with its empty constructor and passes the router in through
     * setActivityRouter rather than through the arguments Bundle.
     */
    public static MyAccountEditPasswordFragment newInstance(BaseActivityRouter baseActivityRouter) {
        MyAccountEditPasswordFragment fragment = new MyAccountEditPasswordFragment();
        fragment.setActivityRouter(baseActivityRouter);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateParroView(View parrentalView, Bundle savedInstanceState) {
        super.onCreateParroView(parrentalView, savedInstanceState);
        myAccountModel = Constants.getMyAccountInfo();

        oldPasswordView = (EditText) parrentalView.findViewById(R.id.old_password);
        newPasswordView = (EditText) parrentalView.findViewById(R.id.new_password);
        repeatPasswordView = (EditText) parrentalView.findViewById(R.id.repeat_password);
    }

    @Override
    protected void addWatcherToEditTexts(TextWatcher textWatcher) {
        oldPasswordView.addTextChangedListener(textWatcher);
        newPasswordView.addTextChangedListener(textWatcher);
        repeatPasswordView.addTextChangedListener(textWatcher);
    }

    @Override
    protected void removeWatchersFromEditTexts(TextWatcher textWatcher) {
        oldPasswordView.removeTextChangedListener(textWatcher);
        newPasswordView.removeTextChangedListener(textWatcher);
        repeatPasswordView.removeTextChangedListener(textWatcher);
    }

    @Subscribe
    public void onAccountSettingsChanged(PutAccountSettingsResponseEvent ev) {
        // A null Retrofit error means the save succeeded: mListener is told first, then the saved
        // message appears. Otherwise the snackbar is built from the error itself.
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
        // All three fields are checked before the result is returned. Example: an old password of
        // "a" with new and repeat both "abcdefgh" (8 characters) gives true, while a 7-character
        // new password gives false. Whether new and repeat match is checked later in
        // saveMyAccountSettings, not here.
        boolean valid = true;

        if (oldPasswordView.getText().length() == 0){
            valid = false;
        }

        if(newPasswordView.getText().length() == 0 || newPasswordView.getText().length() < 8){
            valid = false;
        }

        if(repeatPasswordView.getText().length() == 0 || repeatPasswordView.getText().length() < 8){
            valid = false;
        }

        return valid;
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_myaccount_password;
    }

    @Override
    protected void saveMyAccountSettings() {
        RAccountSettings rAccountSettings = new RAccountSettings();
        rAccountSettings.setOldPassword(oldPasswordView.getText().toString());
        rAccountSettings.setNewPassword(newPasswordView.getText().toString());
        rAccountSettings.setRepeatPassword(repeatPasswordView.getText().toString());

        // String.equals is exact and case-sensitive, so "Secret12" against "secret12" is rejected
        // here. On a mismatch only the snackbar is shown and nothing is posted, so no request is
        // made.
        if(!rAccountSettings.getNewPassword().equals(rAccountSettings.getRepeatPassword())) {
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.my_account_no_match));
            return;
        }
        BusProvider.getInstance().post(new PutAccountSettingsPasswordEvent(rAccountSettings));
    }
}
