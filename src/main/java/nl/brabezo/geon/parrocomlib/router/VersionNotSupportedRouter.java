/*
 * Router that shows the version-not-supported fragment as the master fragment without a back stack
 * entry, passing it the AppVersion given at construction; the flow supplies no title.
 */
package nl.brabezo.geon.parrocomlib.router;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.enums.AppVersion;
import nl.brabezo.geon.parrocomlib.fragment.VersionNotSupportedFragment;

public class VersionNotSupportedRouter extends BaseActivityRouter<ParroBaseActivity>{

    /**
     * Set once in the constructor and read only by start().
     */
    private AppVersion appVersion;

    public VersionNotSupportedRouter(ParroBaseActivity containerActivity, AppVersion appVersion) {
        super(containerActivity);
        this.appVersion = appVersion;
    }

    @Override
    public void start() {
        getContainerActivity().replaceMasterFragmentWithoutBackstack(VersionNotSupportedFragment.newInstance(this, appVersion));
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

}
