/*
 * Shows a popup next to a button at most once per calendar day, 500 ms after startDemo(), until
 * the user taps its "do not show again" link. The visible flag is set on the first
 * shouldExecuteDemo() call and never cleared, so each instance tries only once, whatever the rules
 * say. A private rules object loads the opt-out flag and the last show time from demo preferences
 * as JSON, and each of its setters saves them.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MarkreadDemo extends BaseDemo<Button> {

    private Fragment context;
    private boolean visible = false;
    private MarkreadDemoDemoRules markreadDemoDemoRules;

    public MarkreadDemo(Fragment context, Button addEventsFromChat) {
        super(addEventsFromChat);

        this.context = context;

        markreadDemoDemoRules = new MarkreadDemoDemoRules();
    }

    @Override
    protected void startDemo(Button demoComponent) {
        this.visible = true;

        LayoutInflater layoutInflater = context.getLayoutInflater();
        View mpopupChat = layoutInflater.inflate(R.layout.mark_read_popup, null);

        final PopupWindow mpopup = new PopupWindow(mpopupChat, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);

        // Measuring with UNSPECIFIED specs makes getMeasuredWidth() valid for the popup and its
        // triangle before display.
        mpopupChat.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));

        mpopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mpopupChat.getContext(), android.R.color.transparent)));

        mpopup.setOutsideTouchable(true);

        View triangle = mpopupChat.findViewById(R.id.triangle);

        // Moves the popup left by its width plus half the button, then right by 16dp plus half the
        // triangle: a 300 px popup, a 100 px button, 32 px from 16dp and a 20 px triangle give
        // -300 - 50 + (32 + 10) = -308.
        int xOffset = -mpopupChat.getMeasuredWidth() - demoComponent.getMeasuredWidth() / 2 + (Utils.convertDpToPixel(context.getContext(), 16) + Math.round(triangle.getMeasuredWidth() / 2));

        // The gravity argument exists only from API 19; a y offset of minus half the button height
        // lifts the popup to the button's middle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mpopup.showAsDropDown(demoComponent, xOffset, -(demoComponent.getHeight() / 2), Gravity.LEFT);
        } else {
            mpopup.showAsDropDown(demoComponent, xOffset, -(demoComponent.getHeight() / 2));
        }

        TextView doNotShowAgain = mpopupChat.findViewById(R.id.do_not_show_again);
        // OR-ing in the flag keeps the existing paint flags and adds underlining.
        doNotShowAgain.setPaintFlags(doNotShowAgain.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        doNotShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the opt-out at once, so shouldShow in later instances returns false.
                markreadDemoDemoRules.setShowAgain(false);

                mpopup.dismiss();
            }
        });

        // Saved immediately; shouldShow compares the calendar day of this time with today.
        markreadDemoDemoRules.setLastShown(DateTime.now().getMillis());
    }

    @Override
    protected boolean shouldExecuteDemo() {
        if (!visible) {
            visible = true;

            return markreadDemoDemoRules.shouldShow();
        }

        return false;
    }

    @Override
    protected void onAfterDemo(Button demoComponent) {
        super.onAfterDemo(demoComponent);
    }

    private class MarkreadDemoDemoRules {

        private String key = "markreadDemoRule";
        private boolean showAgain;
        private long lastShown;

        public MarkreadDemoDemoRules() {
            // Default set before loading: when the stored string is null or empty, fromJson
            // returns null and the demo stays enabled.
            showAgain = true;

            Gson gson = new Gson();
            MarkreadDemoDemoRules rules = gson.fromJson(Constants.getDemoSharedPreferences(key), MarkreadDemoDemoRules.class);

            if (rules != null) {
                this.showAgain = rules.isShowAgain();
                this.lastShown = rules.getLastShown();
            }
        }

        public void setShowAgain(boolean showAgain) {
            this.showAgain = showAgain;

            Constants.setDemoSharedPreferences(key, convertObjectToString(this));
        }

        public boolean isShowAgain() {
            return showAgain;
        }

        public long getLastShown() {
            return lastShown;
        }

        public void setLastShown(long lastShown) {
            this.lastShown = lastShown;

            Constants.setDemoSharedPreferences(key, convertObjectToString(this));
        }

        private String convertObjectToString(MarkreadDemoDemoRules object) {
            return new Gson().toJson(object);
        }

        public boolean shouldShow() {
            if (!showAgain) {
                return false;
            }

            // Both times are cut to the start of their day, so the check compares calendar dates
            // rather than 24-hour spans. Example: shown at 23:50 yesterday with the time now 00:10
            // gives 1, so the popup shows again; shown at 08:00 today gives 0. A lastShown of 0
            // lies far in the past and passes.
            DateTime datetimeWhenLastShown = new DateTime(lastShown).withTimeAtStartOfDay();
            DateTime currentDatetime = DateTime.now().withTimeAtStartOfDay();

            int daysSinceLastShowing = Days.daysBetween(datetimeWhenLastShown, currentDatetime).getDays();

            if (daysSinceLastShowing >= 1) {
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
