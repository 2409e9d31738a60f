/*
 * Holds the current activity router in LiveData, so observers in the owning lifecycle receive each
 * router set here.
 */
package nl.brabezo.geon.parrocomlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

public class RouterViewModel extends ViewModel {

    private MutableLiveData<BaseActivityRouter> activityRouter = new MutableLiveData<>();

    public void setActivityRouter(BaseActivityRouter newRouter) {
        // setValue must be called on the main thread.
        this.activityRouter.setValue(newRouter);
    }

    public MutableLiveData<BaseActivityRouter> getActivityRouter() {
        return activityRouter;
    }
}
