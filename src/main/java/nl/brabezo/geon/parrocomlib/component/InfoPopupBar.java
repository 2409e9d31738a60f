/*
 * Turns InfoBar into a bar without a close button whose text and tap dialog depend on
 * Constants.isTeacher() and Constants.getPricingPlan(). Tapping the text area opens a custom
 * dialog if one was set; otherwise a fresh dialog is built on each tap for one of three cases: a
 * teacher on the FREE plan, other teachers, and everyone else.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;

public class InfoPopupBar extends InfoBar {

    private ParroDialogBuilder customDialog;
    private String licenceContextBody;

    public InfoPopupBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The body shared by all three built dialogs.
        licenceContextBody = Constants.getString(R.string.pilot_ended_teacher);

        // Set after super, so the text area, which InfoBar leaves without a listener, opens the
        // dialog.
        this.setTextOnClickListener( getBarClickClickListener() );
    }

    public InfoPopupBar(Context context) {

        this(context, null);

    }

    public InfoPopupBar(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    @Override
    protected String getDefaultText() {

        // Runs from InfoBar's constructor, before this class's fields are set, so it reads only
        // Constants.
        RPricingPlan pricingPlan = Constants.getPricingPlan();
        Boolean isTeacher = Constants.isTeacher();

        if(isTeacher && pricingPlan == RPricingPlan.FREE){

            return Constants.getString(R.string.pilot_ended_bar_free_ends);

        } else if (isTeacher){

            return Constants.getString(R.string.pilot_ended_bar_default);

        }

        return Constants.getString(R.string.pilot_ended_bar_parent);

    }

    protected View.OnClickListener getBarClickClickListener() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                showEndedDialog();

            }
        };

    }

    @Override
    protected boolean isCloseVisible() {

        return false;

    }

    public void showEndedDialog() {


        // Without a custom dialog a new one is created on every call; nothing is cached.
        if(customDialog == null) {

            RPricingPlan pricingPlan = Constants.getPricingPlan();
            Boolean isTeacher = Constants.isTeacher();

            ParroEndedDialog endedDialog;
            if(isTeacher && pricingPlan == RPricingPlan.FREE){

                // The FREE-plan teacher case uses ParroFreeEndsDialog, held through its
                // ParroEndedDialog type.
                endedDialog = new ParroFreeEndsDialog(getContext());
                endedDialog.setTitle(Constants.getString(R.string.pilot_ended_popup_title_free_ends));

            } else if(isTeacher) {

                endedDialog = new ParroEndedDialog(getContext());
                endedDialog.setTitle(Constants.getString(R.string.pilot_ended_popup_title));

            } else {

                endedDialog = new ParroEndedDialog(getContext());
                endedDialog.setTitle(Constants.getString(R.string.pilot_ended_popup_title_parent));

            }

            endedDialog.setBody(licenceContextBody);
            endedDialog.show();

        }else{

            customDialog.show();

        }

    }

    /**
     * Takes precedence over the built dialogs from the next tap on.
     */
    public void setCustomDialog(ParroDialogBuilder dialog){

        this.customDialog = dialog;

    }

}
