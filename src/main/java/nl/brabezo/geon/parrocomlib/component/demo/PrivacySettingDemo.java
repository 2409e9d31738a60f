/*
 * Shows a one-time popup centred above a text view, 500 ms after startDemo() is called. A private
 * rules object loads its show count from demo preferences as JSON; shouldExecuteDemo() passes only
 * while that count is below 1. startDemo bumps the count after showing, which saves the rules, so
 * later instances skip the demo.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;

public class PrivacySettingDemo extends BaseDemo<TextView> {

    private Fragment context;
    private PrivacySettingRules privacySettingRules;

    public PrivacySettingDemo(Fragment context, TextView privacySettings) {
        super(privacySettings);

        this.context = context;

        privacySettingRules = new PrivacySettingRules();
    }

    @Override
    protected void startDemo(TextView demoComponent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View mpopup = layoutInflater.inflate(R.layout.highlight_popup, null);

        final PopupWindow mgetPopup = new PopupWindow(mpopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mgetPopup.setAnimationStyle(android.R.style.Animation_Dialog);

        // Measured with UNSPECIFIED specs so that getMeasuredWidth() below is valid before the
        // popup is shown.
        mpopup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));

        mgetPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mpopup.getContext(), android.R.color.transparent)));

        mgetPopup.setOutsideTouchable(true);

        int componentWidth = demoComponent.getWidth();
        int mpopupWidth = mpopup.getMeasuredWidth();

        // Centres the popup on the view: a 400 px view and a 300 px popup give 50; a 500 px popup
        // gives -50, overhanging both sides equally.
        int xOffset = (componentWidth - mpopupWidth) / 2;
        // showAsDropDown places the popup at the view's bottom edge; subtracting the view's height
        // moves it to the top edge, and the extra 40dp lifts it above the text.
        int yOffset = -demoComponent.getHeight() - Utils.convertDpToPixel(context.getContext(), 40);

        mgetPopup.showAsDropDown(demoComponent, xOffset, yOffset);

        // lastShown changes only in memory; the save in setTimesShown writes it with the new
        // count.
        privacySettingRules.setLastShown(DateTime.now().getMillis());
        int timesShown = privacySettingRules.getTimesShown() + 1;
        privacySettingRules.setTimesShown(timesShown);
    }

    @Override
    protected boolean shouldExecuteDemo() {
        return privacySettingRules.shouldShow();
    }

    @Override
    protected void onAfterDemo(TextView demoComponent) {
        super.onAfterDemo(demoComponent);
    }

    public void usedByUser() {
        privacySettingRules.setUsedByUser(true);
    }

    private class PrivacySettingRules {

        private String key = "privacyDemoRule";
        private boolean usedByUser;
        private long lastShown;
        private int timesShown;

        public PrivacySettingRules() {
            Gson gson = new Gson();
            PrivacySettingRules rules = gson.fromJson(Constants.getDemoSharedPreferences(key), PrivacySettingRules.class);

            if (rules != null) {
                this.lastShown = rules.getLastShown();
                this.timesShown = rules.getTimesShown();
                this.usedByUser = rules.isUsedByUser();
            }
        }

        public boolean isUsedByUser() {
            return usedByUser;
        }

        public void setUsedByUser(boolean usedByUser) {
            // Memory only: no save happens here, so this flag reaches storage only through a later
            // save from setTimesShown with a count of at most 1.
            this.usedByUser = usedByUser;
        }

        public long getLastShown() {
            return lastShown;
        }

        public void setLastShown(long lastShown) {
            this.lastShown = lastShown;
        }

        public int getTimesShown() {
            return timesShown;
        }

        public void setTimesShown(int timesShown) {
            this.timesShown = timesShown;

            // Only the first showing (count 1) is saved; further counts stay in memory.
            if (timesShown <= 1) {
                Constants.setDemoSharedPreferences(key, convertObjectToString(this));
            }
        }

        private String convertObjectToString(PrivacySettingRules object) {
            return new Gson().toJson(object);
        }

        public boolean shouldShow() {
            // Zero showings is the only case that passes, so a stored count of 1 or more blocks
            // the demo for good.
            if (this.timesShown < 1) {
                return true;
            }

            return false;
        }

    }

    @Override
    protected int getStartDelayMillis() {
        return 500;
    }

    @Override
    protected void onBeforeStartDemo(TextView component) {
    }
}
