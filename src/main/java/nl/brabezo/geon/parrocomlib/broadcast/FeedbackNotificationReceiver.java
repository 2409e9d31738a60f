/*
 * Schedules and shows a single feedback notification. schedule stores the due time through
 * Constants and sets an exact wake-up alarm that targets this receiver. When the alarm fires,
 * onReceive posts the notification if the stored time is at most a minute old. On BOOT_COMPLETED
 * it re-arms the alarm from the stored time instead. Tapping the notification opens
 * ParroBaseActivity with a router set to show the calendar overview and the feedback prompt.
 */
package nl.brabezo.geon.parrocomlib.broadcast;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;

import org.joda.time.DateTime;

public class FeedbackNotificationReceiver extends BroadcastReceiver {

    /** Identifies the alarm's PendingIntent, so that setting the alarm again replaces the earlier one. */
    private static final int REQUEST_CODE = 343456;

    /**
     * Stores when the feedback notification is due and sets its alarm; the stored time lets a
     * reboot set the alarm again.
     */
    public static void schedule(Context context, long timeInMillis) {
        Constants.setFeedbackNotificationScheduledMillis(timeInMillis);
        // AlarmManagerCompat picks the most exact alarm call the running API level offers,
        // including the variant that still fires while the device is idle.
        AlarmManagerCompat.setExactAndAllowWhileIdle((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                AlarmManager.RTC_WAKEUP, timeInMillis, alarm(context));
    }

    private static PendingIntent alarm(Context context) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, FeedbackNotificationReceiver.class), 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only values above -1 count as a scheduled time; anything else skips both branches.
        long timeInMillis = Constants.feedbackNotificationScheduledMillis();
        if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // The due time may be up to 60,000 ms in the past. Due at 1,000,000 ms with now at
            // 1,045,000 gives 985,000 <= 1,000,000, so it is accepted. With now at 1,090,000 it
            // gives 1,030,000, so it is dropped.
            if (timeInMillis > -1 && DateTime.now()
                                             .getMillis() - 60 * 1000 <= timeInMillis) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                PendingIntent pendingIntent = alarm(context);

                // Re-arming on boot happens only on API 23 and up, where setExactAndAllowWhileIdle
                // exists on AlarmManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (alarmManager != null) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
                    }
                }
            }
        } else if (timeInMillis > -1 && DateTime.now()
                                                .getMillis() - 60 * 1000 <= timeInMillis) {
            // Every intent without the boot action, including the alarm's actionless one, posts
            // the notification when it falls within the window.
            setFeedbackNotification(context);
        }
    }

    private void setFeedbackNotification(@NonNull Context context) {
        Intent intent = new Intent(context, ParroBaseActivity.class);

        // The router travels as the "router" extra and tells ParroBaseActivity to open the
        // calendar overview and show feedback on start.
        ApplicationActivityRouter applicationActivityRouter = new ApplicationActivityRouter(null);
        applicationActivityRouter.setDestinationCalendarOverview(true);
        applicationActivityRouter.setShowFeedbackOnStart(true);

        intent.putExtra("router", applicationActivityRouter);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // CANCEL_CURRENT replaces any earlier PendingIntent with request code 2, so the tap
        // delivers this router rather than stale extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String title = "Hoe vond je het?";

        // The notification is removed when tapped, alerts only once under its id, and shows two
        // lines when expanded through InboxStyle.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default").setPriority(
                NotificationCompat.PRIORITY_LOW)
                                                                                                                    .setAutoCancel(true)
                                                                                                                    .setOnlyAlertOnce(
                                                                                                                            true)
                                                                                                                    .setContentTitle(title)
                                                                                                                    .setContentText(
                                                                                                                            "Een tijdje geleden heb je de Parro agenda gekoppeld aan een agenda op je telefoon.")
                                                                                                                    .setContentIntent(
                                                                                                                            pendingIntent)
                                                                                                                    .setColor(
                                                                                        ContextCompat
                                                                                                                            .getColor(context,
                                R.color.parro_primary))
                                                                                                                    .setStyle(
                                                                                                                            new NotificationCompat.InboxStyle().addLine(
                                                                                                                                    "Een tijdje geleden heb je de Parro agenda gekoppeld aan een agenda op je telefoon.")
                                                                                                                                                               .addLine(
                                                                                                                                                                       "Zou je ons willen laten weten wat je er van vond?"))
                                                                                                                    .setSmallIcon(
                                                                                                                            R.mipmap.ic_launcher_mono);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed id 2 replaces a notification that is still visible instead of
        // adding a second one.
        mNotifyMgr.notify(2, builder.build());
    }
}
