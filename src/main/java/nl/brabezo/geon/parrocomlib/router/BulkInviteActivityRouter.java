/*
 * Hosts the child bulk invite bottom sheet fragment as the master fragment for one group and
 * closes the activity with RESULT_OK when the invite succeeds.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.GroupChildBulkInviteBottomSheetFragment;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class BulkInviteActivityRouter extends BaseActivityRouter<ParroBaseActivity>
	implements GroupChildBulkInviteBottomSheetFragment.OnFragmentInteractionListener {

	private RGroupPrimer selectedGroup;
	private int connectedPercentage;

	public BulkInviteActivityRouter(ParroBaseActivity activity) {
		super(activity);
	}

	/**
	 * Delegates to the one-argument constructor for the activity, then stores the group and
	 * percentage that start forwards unchanged to the fragment. The one-argument form leaves them
	 * null and 0.
	 */
	public BulkInviteActivityRouter(ParroBaseActivity activity, RGroupPrimer selectedGroup, int connectedPercentage) {
		this(activity);
		this.selectedGroup = selectedGroup;
		this.connectedPercentage = connectedPercentage;
	}

	@Override
	public void start() {
		getContainerActivity().replaceMasterFragmentWithoutBackstack(GroupChildBulkInviteBottomSheetFragment.newInstance(this, selectedGroup, connectedPercentage));
	}

	@Override
	public void onBulkInviteSuccess() {
		getContainerActivity().setResult(Activity.RESULT_OK);
		getContainerActivity().finish();
	}

	@Override public String getFlowTitle() {
		return null;
	}
}
