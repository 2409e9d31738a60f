/*
 * Opens the calendar-item details wizard in edit mode for one calendar item. When the wizard
 * reports it is done, the router closes the container activity with RESULT_OK. The router is the
 * wizard fragment's listener, so start() must run before onAfterDetailsWizard can be called.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardDetailsFragment;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;

public class EditGPV3Router extends BaseActivityRouter<ParroBaseActivity> implements WizardDetailsFragment.OnFragmentInteractionListener {

    private Long contextCalendarItemId;

    public EditGPV3Router(ParroBaseActivity containerActivity, Long contextCalendarItemId) {
        super(containerActivity);
        this.contextCalendarItemId = contextCalendarItemId;
    }

    @Override
    public void start() {
        // The router passes itself as listener, so onAfterDetailsWizard below receives the
        // wizard's completion callback.
        WizardDetailsFragment wizardDetailsFragment = WizardDetailsFragment.newInstance(this, contextCalendarItemId);
        wizardDetailsFragment.setEditMode(true);
        getContainerActivity().replaceInitialMasterFragment(wizardDetailsFragment);
    }

    @Override
    public void onAfterDetailsWizard(PCalendarItemEvent calendarItemEvent) {
        // The returned event is not put into the result Intent, so callers only learn that editing
        // finished with RESULT_OK.
        Intent i = new Intent();
        getContainerActivity().setResult(Activity.RESULT_OK, i);
        getContainerActivity().finish();
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
