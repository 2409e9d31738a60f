/*
 * Shows a one-time popup pointing at a button, 500 ms after startDemo() is called. A private rules
 * object loads its show count from demo preferences as JSON; shouldExecuteDemo() and willBeShown()
 * pass only while that count is below 1. After the popup opens, startDemo records the time and
 * bumps the count, which saves the rules, so later instances skip the demo.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;

public class CalendarSyncDemo extends BaseDemo<Button> {

    private Fragment context;
    private CalendarSyncDemoRules calendarSyncDemoRules;

    public CalendarSyncDemo(Fragment context, Button addEventsFromChat) {
        super(addEventsFromChat);

        this.context = context;

        calendarSyncDemoRules = new CalendarSyncDemoRules();
    }

    @Override
    protected void startDemo(Button demoComponent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View mpopupChat = layoutInflater.inflate(R.layout.highlight_calendar_popup, null);

        final PopupWindow mpopup = new PopupWindow(mpopupChat, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);

        // Measuring with UNSPECIFIED specs fills getMeasuredWidth() for the popup and its triangle
        // before anything is on screen; the offset below reads both.
        mpopupChat.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));

        mpopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mpopupChat.getContext(), android.R.color.transparent)));

        mpopup.setOutsideTouchable(true);

        View triangle = mpopupChat.findViewById(R.id.triangle);

        // Moves the popup left by its full width plus half the button, then back right by 17dp
        // plus half the triangle. For a 300 px popup, a 100 px button, 34 px from the dp
        // conversion and a 20 px triangle: -300 - 50 + (34 + 10) = -306.
        int xOffset = -mpopupChat.getMeasuredWidth() - demoComponent.getMeasuredWidth() / 2 + (Utils.convertDpToPixel(context.getContext(), 17) + Math.round(triangle.getMeasuredWidth() / 2));

        // The overload with a gravity argument exists from API 19; older devices use the
        // three-argument form. A y offset of minus half the button height raises the popup to the
        // button's middle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mpopup.showAsDropDown(demoComponent, xOffset, -(demoComponent.getHeight() / 2), Gravity.LEFT);
        } else {
            mpopup.showAsDropDown(demoComponent, xOffset, -(demoComponent.getHeight() / 2));
        }

        // lastShown changes only in memory here; it reaches storage through the save inside
        // setTimesShown.
        calendarSyncDemoRules.setLastShown(DateTime.now().getMillis());
        int timesShown = calendarSyncDemoRules.getTimesShown() + 1;
        calendarSyncDemoRules.setTimesShown(timesShown);
    }

    @Override
    protected boolean shouldExecuteDemo() {
        return calendarSyncDemoRules.shouldShow();
    }

    @Override
    protected void onAfterDemo(Button demoComponent) {
        super.onAfterDemo(demoComponent);
    }

    public void usedByUser() {
        calendarSyncDemoRules.setUsedByUser(true);
    }

    public boolean willBeShown() {
        return calendarSyncDemoRules.shouldShow();
    }

    private class CalendarSyncDemoRules {

        private String key = "calendarSyncDemoRule";
        private boolean usedByUser;
        private long lastShown;
        private int timesShown;

        public CalendarSyncDemoRules() {
            Gson gson = new Gson();
            CalendarSyncDemoRules rules = gson.fromJson(Constants.getDemoSharedPreferences(key), CalendarSyncDemoRules.class);

            if (rules != null) {
                this.lastShown = rules.getLastShown();
                this.timesShown = rules.getTimesShown();
                this.usedByUser = rules.isUsedByUser();
            }
        }

        public boolean isUsedByUser() {
            return usedByUser;
        }

        /**
         * Changes memory only; it is written out only if setTimesShown later saves with a count of
         * at most 1.
         */
        public void setUsedByUser(boolean usedByUser) {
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

            // Saves the whole object only while the count is at most 1, so the stored count stays
            // at 1 after the first showing.
            if (timesShown <= 1) {
                Constants.setDemoSharedPreferences(key, convertObjectToString(this));
            }
        }

        private String convertObjectToString(CalendarSyncDemoRules object) {
            return new Gson().toJson(object);
        }

        public boolean shouldShow() {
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
    protected void onBeforeStartDemo(Button component) {
    }
}
