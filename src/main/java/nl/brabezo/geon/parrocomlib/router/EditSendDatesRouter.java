/*
 * Hosts the change-dates sheet for one calendar item. The chosen commitment status goes back to
 * the caller under the "STATUS_OBJECT" extra with RESULT_OK. The calendar item and the current
 * date state come in through setters. These must be called before start(), which reads both fields
 * when it builds the fragment; a field never set is passed on as null.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.component.SendOptionsFlowView;
import nl.brabezo.geon.parrocomlib.fragment.GPV3ChangeDatesBottomSheetFragment;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatusObject;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

/**
 * {@link BaseActivityRouter} implementation for editing a calendar item's send dates.
 */
public class EditSendDatesRouter extends BaseActivityRouter<ParroBaseActivity> implements GPV3ChangeDatesBottomSheetFragment.OnFragmentInteractionListener {

    /**
     * Read only in start(); setting it after start() does not change the sheet already shown.
     */
    private RCalendarItemEvent contextCalendarItem;

    private SendOptionsFlowView.CurrentDateState state;

    public EditSendDatesRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    public void setContextCalendarItem(RCalendarItemEvent contextCalendarItem){
        this.contextCalendarItem = contextCalendarItem;
    }

    public void setState(SendOptionsFlowView.CurrentDateState state){
        this.state = state;
    }

    @Override
    public void start() {
        // Passes both setter values to the sheet at creation time, and the router itself as the
        // listener that receives onSaveDates.
        getContainerActivity().replaceInitialMasterFragment(GPV3ChangeDatesBottomSheetFragment.newInstance(this, contextCalendarItem, state));
    }

    @Override
    public void onSaveDates(RCalendarItemCommitmentStatusObject out) {
        Intent i = new Intent();
        // The calling activity reads the status back from the result Intent under this key, so the
        // two must stay in step.
        i.putExtra("STATUS_OBJECT", out);
        getContainerActivity().setResult(Activity.RESULT_OK, i);
        getContainerActivity().finish();
    }

    @Override
    public String getFlowTitle() {
        return null;
    }
}
