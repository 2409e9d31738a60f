package nl.brabezo.geon.parrocomlib.router;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Serializable;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.activity.OnBackPressListener;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;

/**
 * Base for flow routers hosted in a ParroBaseActivity. It is Serializable so it can travel in an
 * Intent extra; the activity and lifecycle fields are transient and must be set again with
 * setContainerActivity and setLifecycle after deserialising.
 */
public abstract class BaseActivityRouter<ACTIVITYTYPE extends ParroBaseActivity> implements
        LifecycleObserver, Serializable, OnBackPressListener {
    private transient ACTIVITYTYPE containerActivity;
    private transient Lifecycle lifecycle;
    private boolean isTwoPane;

    public abstract void start();

    public BaseActivityRouter(ACTIVITYTYPE activity) {
        this.setContainerActivity(activity);
    }

    public void setContainerActivity(ACTIVITYTYPE activity) {
        containerActivity = activity;
    }

    public void setLifecycle(Lifecycle lifecycle) {
        // Registers this router as an observer, so lifecycle events reach the annotated methods
        // below.
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    public void setTwoPane(boolean isTwoPane) {
        this.isTwoPane = isTwoPane;
    }

    public boolean isTwoPane() {
        return isTwoPane;
    }

    protected ACTIVITYTYPE getContainerActivity() {
        return containerActivity;
    }

    public abstract String getFlowTitle();

    public String getSubtitle() {
        // Returns the organisation name when account info and name are present, else null.
        MyAccountModel model = Constants.getMyAccountInfo();

        String subtitle = null;
        if (model != null) {
            if (model.getOrganisationName() != null) {
                subtitle = model.getOrganisationName();
            }
        }
        return subtitle;
    }

    /**
     * Bound to ON_PAUSE despite its name.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onStop() {
    }

    /**
     * Starts an activity for a result from the fragment, or from its parent fragment when it
     * has one, so that fragment receives the result.
     */
    public void startActivityForResult(Fragment fragment, Intent intent, int requestNo) {
        if (fragment.getParentFragment() != null) {
            fragment.getParentFragment().startActivityForResult(intent, requestNo);
        } else {
            fragment.startActivityForResult(intent, requestNo);
        }
    }

    /**
     * Same as the method above, also passing the options bundle, such as a scene transition.
     */
    public void startActivityForResult(Fragment fragment, Intent intent, int requestNo, Bundle bundle) {
        if (fragment.getParentFragment() != null) {
            fragment.getParentFragment().startActivityForResult(intent, requestNo, bundle);
        } else {
            fragment.startActivityForResult(intent, requestNo, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        getContainerActivity().onBackPressedFromFragment();
    }

    public String getActionButtonText() {
        return null;
    }
}
