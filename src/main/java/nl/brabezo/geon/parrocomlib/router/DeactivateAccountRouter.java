/*
 * Shows the account deactivation fragment first and, when it asks to delete the account, swaps in
 * the account deletion fragment. Both go through replaceMasterFragmentWithoutBackstack with this
 * router as their listener.
 */
package nl.brabezo.geon.parrocomlib.router;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountDeactivateFragment;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountDeleteFragment;

public class DeactivateAccountRouter extends BaseActivityRouter<ParroBaseActivity> implements MyAccountDeleteFragment.OnFragmentInteractionListener, MyAccountDeactivateFragment.OnFragmentInteractionListener {

    public DeactivateAccountRouter(ParroBaseActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        // Needs the container activity set, since it is transient in the base class and null after
        // deserialization until set again.
        getContainerActivity().replaceMasterFragmentWithoutBackstack(MyAccountDeactivateFragment.newInstance(this));
    }

    @Override
    public void onDeleteAccount() {
        getContainerActivity().replaceMasterFragmentWithoutBackstack(MyAccountDeleteFragment.newInstance(this));
    }

    @Override public String getFlowTitle() {
        return null;
    }
}
