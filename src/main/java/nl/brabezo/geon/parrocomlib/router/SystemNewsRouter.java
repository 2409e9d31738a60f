/*
 * Router whose start() shows the system news fragment as the master fragment without a back stack
 * entry, registered as that fragment's listener; getFlowTitle() returns null, so the flow supplies
 * no title.
 */
package nl.brabezo.geon.parrocomlib.router;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.SystemNewsFragment;

public class SystemNewsRouter extends BaseActivityRouter<ParroBaseActivity>
        implements SystemNewsFragment.OnFragmentInteractionListener{

    public SystemNewsRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    @Override
    public void start() {
        getContainerActivity().replaceMasterFragmentWithoutBackstack(SystemNewsFragment.newInstance(this));
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
