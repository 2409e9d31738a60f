/*
 * Runs the chat component's own demonstration after a 500 ms delay, on at most ten separate days,
 * until the user has used the feature. The component's onBeforeDemonstrate runs first, then
 * demonstrate, after which the show time and count are recorded. A private rules object loads its
 * state as JSON from demo preferences, and its setters write it back.
 */
package nl.brabezo.geon.parrocomlib.component.demo;

import com.google.gson.Gson;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.component.ChatComponent;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ChatMessageDeleteDemo extends BaseDemo<ChatComponent> {

    private ChatDemoRules chatDemoRules;

    public ChatMessageDeleteDemo(ChatComponent chatComponent) {
        super(chatComponent);

        chatDemoRules = new ChatDemoRules();
    }

    @Override
    protected void onBeforeStartDemo(ChatComponent component) {
        component.onBeforeDemonstrate();
    }

    @Override
    protected void startDemo(ChatComponent demoComponent) {
        demoComponent.demonstrate();

        // setLastShown saves at once, so the time is stored even before the count is increased.
        chatDemoRules.setLastShown(DateTime.now().getMillis());
        int timesShown = chatDemoRules.getTimesShown() + 1;
        chatDemoRules.setTimesShown(timesShown);
    }

    @Override
    protected boolean shouldExecuteDemo() {
        return chatDemoRules.shouldShow();
    }

    @Override
    protected void onAfterDemo(ChatComponent component) {
        super.onAfterDemo(component);
    }

    public void usedByUser() {
        chatDemoRules.setUsedByUser(true);
    }

    private class ChatDemoRules {

        private String key = "chatDemoRule";
        private boolean usedByUser;
        private long lastShown;
        private int timesShown;

        public ChatDemoRules() {
            Gson gson = new Gson();
            ChatDemoRules rules = gson.fromJson(Constants.getDemoSharedPreferences(key), ChatDemoRules.class);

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
            this.usedByUser = usedByUser;

            Constants.setDemoSharedPreferences(key, convertObjectToString(this));
        }

        public long getLastShown() {
            return lastShown;
        }

        public void setLastShown(long lastShown) {
            this.lastShown = lastShown;

            Constants.setDemoSharedPreferences(key, convertObjectToString(this));
        }

        public int getTimesShown() {
            return timesShown;
        }

        public void setTimesShown(int timesShown) {
            this.timesShown = timesShown;

            // Counts above 10 are not saved; shouldShow already stops at 10, so the stored count
            // ends at 10.
            if (timesShown <= 10) {
                Constants.setDemoSharedPreferences(key, convertObjectToString(this));
            }
        }

        private String convertObjectToString(ChatDemoRules object) {
            return new Gson().toJson(object);
        }

        public boolean shouldShow() {
            boolean shouldShow = false;

            // The arguments are now and then lastShown, so a past time gives zero or a negative
            // count of whole days. Example: shown 30 hours ago gives -1; shown 5 hours ago gives
            // 0, which counts as today; never shown (0) gives a large negative value.
            int lastShownDays = Days.daysBetween(DateTime.now(), new DateTime(getLastShown())).getDays();

            boolean shownTenOrLessTimes = timesShown < 10;
            boolean shownToday = lastShownDays == 0;

            // Any one of these blocks the demo: the feature was used, there were ten or more
            // showings, or less than a full day has passed since the last showing.
            if (usedByUser || !shownTenOrLessTimes || shownToday) {
                shouldShow = false;
            } else {
                shouldShow = true;
            }

            return shouldShow;
        }

    }

    @Override
    protected int getStartDelayMillis() {
        return 500;
    }
}
