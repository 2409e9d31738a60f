/*
 * Shows one of three account-edit screens (email, password or personal details), chosen by the
 * type given at construction. When that screen reports saved changes, the router finishes the
 * container activity with RESULT_OK. The edit type is read only in start(), and each screen
 * reports back through onChangesSaved.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountEditBaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountEditEmailFragment;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountEditPasswordFragment;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountEditPersonFragment;

/**
 * {@link BaseActivityRouter} implementation for editing the current profile's personal details.
 */
public class EditMyAccountRouter extends BaseActivityRouter<ParroBaseActivity> implements MyAccountEditBaseFragment.OnFragmentInteractionListener {

    public enum MyAccountEditType {
        EMAIL,
        PASSWORD,
        PERSON
    }

    /**
     * Selects which edit fragment start() builds; the one-argument constructor leaves it null.
     */
    private MyAccountEditType myAccountEditType;

    public EditMyAccountRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    public EditMyAccountRouter(ParroBaseActivity containerActivity, MyAccountEditType type) {
        super(containerActivity);
        this.myAccountEditType = type;
    }

    @Override
    public void start() {
        MyAccountEditBaseFragment fragment = null;
        // Each enum constant is checked in turn; for example PERSON fails the PASSWORD check and
        // then builds MyAccountEditPersonFragment with this router as its listener.
        if(myAccountEditType == MyAccountEditType.PASSWORD) {
            fragment = MyAccountEditPasswordFragment.newInstance(this);
        } else if(myAccountEditType == MyAccountEditType.PERSON) {
            fragment = MyAccountEditPersonFragment.newInstance(this);
        } else if(myAccountEditType == MyAccountEditType.EMAIL) {
            fragment = MyAccountEditEmailFragment.newInstance(this);
        }
        // The edit screen is shown without a back stack entry for it.
        getContainerActivity().replaceMasterFragmentWithoutBackstack(fragment);
    }

    @Override
    public void onChangesSaved() {
        // No result Intent is attached, so the caller sees only RESULT_OK and must reload any
        // edited data itself.
        getContainerActivity().setResult(Activity.RESULT_OK);
        getContainerActivity().finish();
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
