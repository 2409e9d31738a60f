/*
 * Shows the parent group login fragment without a back stack entry and closes the host activity
 * with RESULT_OK once a group code is submitted.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.ParentLoginGroupFragment;

public class AddGroupRouter extends BaseActivityRouter<ParroBaseActivity> implements ParentLoginGroupFragment.OnFragmentInteractionListener {

    private String inviteCode;

    public AddGroupRouter(ParroBaseActivity activity) {
        super(activity);
    }

    public void setInviteCode(String inviteCode) { this.inviteCode = inviteCode;}

    @Override
    public void start() {
        // A null invite code, which is the default when setInviteCode was not called before start,
        // selects the factory that takes no code.
        if (inviteCode == null) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginGroupFragment.newInstance(this));
        } else {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginGroupFragment.newInstance(this, this.inviteCode));
        }
    }

    @Override
    public void onSubmitGroupCode(String groupCode) {
        // The submitted code is not returned; the caller only gets RESULT_OK with no data.
        getContainerActivity().setResult(Activity.RESULT_OK);
        getContainerActivity().finish();
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
