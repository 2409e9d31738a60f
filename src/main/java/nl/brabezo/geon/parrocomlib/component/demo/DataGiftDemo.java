/*
 * Fires a confetti burst over a KonfettiView as soon as startDemo() is called, for the first three
 * times across app runs. The screen width is read once at construction to size the emitter line. A
 * private rules object loads its count from demo preferences as JSON; startDemo bumps the count
 * after each burst, which saves it while the count is 3 or less.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;

import org.joda.time.DateTime;

public class DataGiftDemo extends BaseDemo<KonfettiView> {

    private final int screenWidth;
    private Fragment context;
    private DataGiftRules privacySettingRules;

    public DataGiftDemo(Fragment context, KonfettiView datagiftsSettings) {
        super(datagiftsSettings);

        this.context = context;

        // Pixel width of the default display, used for the emitter's x range.
        WindowManager wm = (WindowManager) this.context.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        privacySettingRules = new DataGiftRules();
    }

    @Override
    protected void startDemo(KonfettiView demoComponent) {
        // Particles in the three theme colours fly in any direction from 0 to 359 degrees at
        // speeds from 1 to 5, fade out and live 2000 ms; streamFor emits 30 per second for 5000
        // ms. setPosition spans from 50 px left of the screen to 50 px past its right edge at y
        // -50, just above the top, so the confetti covers the full width; on a 1080 px screen that
        // is x -50 to 1130.
        demoComponent.build()
                .addColors(ContextCompat.getColor(context.getContext(), R.color.parro_primary), ContextCompat.getColor(context.getContext(), R.color.parro_secundary), ContextCompat.getColor(context.getContext(), R.color.parro_avatar_orange_normal))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, screenWidth + 50f, -50f, -50f)
                .streamFor(30, 5000L);

        // lastShown changes in memory only; the save in setTimesShown writes it along with the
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
    protected void onAfterDemo(KonfettiView demoComponent) {
        super.onAfterDemo(demoComponent);
    }

    public void usedByUser() {
        privacySettingRules.setUsedByUser(true);
    }

    private class DataGiftRules {

        private String key = "dataGiftRule";
        private boolean usedByUser;
        private long lastShown;
        private int timesShown;

        public DataGiftRules() {
            Gson gson = new Gson();
            DataGiftRules rules = gson.fromJson(Constants.getDemoSharedPreferences(key), DataGiftRules.class);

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
            // Memory only: no save happens here.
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

            // Fourth and later counts are never saved, but shouldShow already refuses at 3.
            if (timesShown <= 3) {
                Constants.setDemoSharedPreferences(key, convertObjectToString(this));
            }
        }

        private String convertObjectToString(DataGiftRules object) {
            return new Gson().toJson(object);
        }

        public boolean shouldShow() {
            if (this.timesShown < 3) {
                return true;
            }

            return false;
        }

    }

    @Override
    protected int getStartDelayMillis() {
        // With zero delay the burst is posted as soon as the timer finishes.
        return 0;
    }

    @Override
    protected void onBeforeStartDemo(KonfettiView component) {
    }
}
