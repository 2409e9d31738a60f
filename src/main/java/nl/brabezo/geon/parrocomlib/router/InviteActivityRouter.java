/*
 * Shows the invite screen for one group and group child. Each change of the selected group child
 * is stored as the activity result. The group and child come from the three-argument constructor
 * and are read only in start().
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.GroupChildParnassysInviteFragment;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * {@link BaseActivityRouter} implementation for the {@link GroupChildParnassysInviteFragment} invite flow.
 */
public class InviteActivityRouter extends BaseActivityRouter<ParroBaseActivity>
        implements GroupChildParnassysInviteFragment.OnFragmentInteractionListener {

    private RGroupPrimer selectedGroup;
    private RGroupChildPrimer selectedGroupChild;

    public InviteActivityRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    public InviteActivityRouter(ParroBaseActivity containerActivity, RGroupPrimer group, RGroupChildPrimer groupChild) {
        // Delegates to the one-argument constructor, which sets up the base router before the
        // selected group fields are stored.
        this(containerActivity);
        this.selectedGroup = group;
        this.selectedGroupChild = groupChild;
    }

    @Override
    public void start() {
        getContainerActivity().replaceMasterFragmentWithoutBackstack(GroupChildParnassysInviteFragment.newInstance(this, this.selectedGroup, this.selectedGroupChild));
    }

    @Override
    public void onSelectedGroupChildChanged(RGroupChildPrimer groupChild) {
        // The result is stored with RESULT_CANCELED and the activity is not finished here. Each
        // later call replaces the stored Intent, so the caller gets the last updated child under
        // "UPDATED_GROUPCHILD" when the activity finishes, unless another result is set first.
        Intent i = new Intent().putExtra("UPDATED_GROUPCHILD", groupChild);
        getContainerActivity().setResult(Activity.RESULT_CANCELED, i);
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
