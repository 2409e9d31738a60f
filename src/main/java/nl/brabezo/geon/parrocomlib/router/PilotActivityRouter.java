/*
 * Runs the pilot screens: an intro screen, a plan-pilot screen and an ongoing-pilot screen, plus a
 * help-center shortcut. On two-pane layouts the later screens go into the detail pane; on one pane
 * they replace the master fragment. The plan screen is pushed under PILOT_STACK so that
 * onPilotStarted can pop it before the ongoing screen is shown.
 */
package nl.brabezo.geon.parrocomlib.router;

import androidx.fragment.app.FragmentManager;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.support.SupportActivity;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.PilotFragment;
import nl.brabezo.geon.parrocomlib.fragment.PilotOngoingFragment;
import nl.brabezo.geon.parrocomlib.fragment.PilotStartFragment;

/**
 * {@link BaseActivityRouter} implementation for the pilot functions.
 */
public class PilotActivityRouter extends BaseActivityRouter<ParroBaseActivity>
        implements PilotFragment.OnFragmentInteractionListener, PilotStartFragment.OnFragmentInteractionListener,
        PilotOngoingFragment.OnFragmentInteractionListener {

    // Tag to keep track of the Pilot fragment stack.
    private static String PILOT_STACK = "pilot_stack";

    public PilotActivityRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    @Override
    public void start() {
        getContainerActivity().replaceMasterFragmentWithoutBackstack(PilotFragment.newInstance(this));
    }

    @Override
    public void onPlanPilot() {
        PilotStartFragment pilotStartFragment = PilotStartFragment.newInstance(this);
        // isTwoPane() decides the target: the detail pane when it is present, otherwise the master
        // pane with a named back stack entry.
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(pilotStartFragment);
        } else {
            // The PILOT_STACK name marks this back stack entry, so onPilotStarted can pop it and
            // everything added above it in one call.
            getContainerActivity().replaceMasterFragment(pilotStartFragment, PILOT_STACK);
        }
    }

    @Override
    public void onPilotStarted() {
        // The inclusive pop removes the plan screen. When no entry with that name exists, as in
        // two-pane mode, nothing is popped.
        getContainerActivity().getSupportFragmentManager().popBackStack(PILOT_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        PilotOngoingFragment pilotOngoingFragment = PilotOngoingFragment.newInstance(this);
        if (isTwoPane()) {
            getContainerActivity().replaceDetailFragment(pilotOngoingFragment);
        } else {
            // On one pane the ongoing screen replaces the master without a back stack entry, so
            // back does not return to the plan screen.
            getContainerActivity().replaceMasterFragmentWithoutBackstack(pilotOngoingFragment);
        }
    }

    @Override
    public void onSupportClicked() {
        // SDK logging is turned on and the SDK is initialized through Constants before the help
        // center opens.
        Logger.setLoggable(true);
        Constants.initZendesk();
        long generalCategoryId = 115000065745L;
        long categoryId = 115000062149L;
        // The help center shows articles from the general category plus a second category, which
        // Constants.isTeacher() swaps for another ID.
        if(Constants.isTeacher()) {
            categoryId = 115000062569L;
        }
        new SupportActivity.Builder()
                .withArticlesForCategoryIds(generalCategoryId, categoryId)
                .show(getContainerActivity());
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
