/*
 * Opens the children selection wizard step in edit mode for one existing calendar item and returns
 * the edited item to the caller as the "EDIT_RECIPIENTS" extra with RESULT_OK.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ViewModelProviders;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardChildrenSelectFragment;
import nl.brabezo.geon.parrocomlib.model.CalendarItemViewModel;
import nl.brabezo.geon.parrocomlib.model.PCalendarItemEvent;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;

public class EditGPV3RecipientsRouter extends BaseActivityRouter<ParroBaseActivity> implements WizardChildrenSelectFragment.OnFragmentInteractionListener {

	private PCalendarItemEvent contextCalendarItem;

	public EditGPV3RecipientsRouter(ParroBaseActivity activity, PCalendarItemEvent calendarItemEvent) {
		super(activity);
		this.contextCalendarItem = calendarItemEvent;
	}

	@Override
	public void start() {
		// The item is published to the CalendarRepo singleton and to the activity-scoped
		// CalendarItemViewModel before the fragment is created, so both hold it when the fragment
		// is shown.
		CalendarRepo.getInstance().setRetainedCalendarItemEvent(contextCalendarItem);
		CalendarItemViewModel calendarItemViewModel = ViewModelProviders.of(getContainerActivity()).get(CalendarItemViewModel.class);
		calendarItemViewModel.setCalendarItemEvent(contextCalendarItem);

		WizardChildrenSelectFragment fragment = WizardChildrenSelectFragment.newInstance(this);
		// Edit mode is set on the new instance before it is placed in the activity.
		fragment.setEditMode(true);

		getContainerActivity().replaceInitialMasterFragment(fragment);
	}

	@Override
	public void onChildrenSelected(PCalendarItemEvent result) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("EDIT_RECIPIENTS", result);
		getContainerActivity().setResult(Activity.RESULT_OK, returnIntent);
		getContainerActivity().finish();
	}

	@Override public String getFlowTitle() {
		return null;
	}
}
