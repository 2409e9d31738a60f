/*
 * Receives Firebase data messages, turns each payload into a typed push object by reflection, and
 * posts an Android notification for it. onMessageReceived hands the payload to createNotification,
 * which parses the action, fills the object through getObjectFromAction and mapDataToOject, and
 * updates the launcher badge. NotificationParamas.execute then picks the channel, destination,
 * deep link and popup flag, and posts refresh events on the bus. On API 24 and up,
 * buildNotification posts a per-role group summary plus a detail child, and chat rooms collect
 * their messages in a MessagingStyle; below that, buildOldNotification posts one notification per
 * role. Access-request pushes get deny, show and add buttons that broadcast to
 * NotificationChatActionReceiver.
 */
package nl.brabezo.geon.parrocomlib.service;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.broadcast.NotificationChatActionReceiver;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChatRoomRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GroupsRefreshEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RefreshAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatMessageRepo;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.push.RChatMessageCloudPushObject;
import nl.brabezo.geon.restcontract.push.RChatRoomCloudPushObject;
import nl.brabezo.geon.restcontract.push.RCloudPushAction;
import nl.brabezo.geon.restcontract.push.RCloudPushObject;
import nl.brabezo.geon.restcontract.push.REventCloudPushObject;
import nl.brabezo.geon.restcontract.push.RPilotProgressCloudPushObject;
import nl.brabezo.geon.restcontract.push.RPricingPlanCloudPushObject;

import org.joda.time.DateTime;

/**
 * Firebase messaging entry point for the app. It holds no instance state, so each push is handled
 * from its payload and from the repositories it queries.
 */
public class GCMListenerService extends FirebaseMessagingService {

    /**
     * Tag for the per-role group summary. The pair of this tag and the role-based id identifies
     * the summary, so each new push for a role replaces that role's summary instead of adding
     * another.
     */
    public static final String SUMMARY_NOTIFICATION_TAG = "summary";

    /**
     * Log tag string.
     */
    private static final String TAG = "GCMListenerService";

    /**
     * Firebase calls this once per incoming message; all the work is driven by the data map, and
     * the notification payload is not read.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom(); // Connection id
        Map<String, String> data = message.getData(); // Message data

        createNotification(data); // Build android notification from data payload
    }

    /**
     * Turns one payload into a notification. The order matters: account check, action parse,
     * object mapping, role lookup, badge update, parameter resolution, and only then building the
     * notification.
     */
    private void createNotification(Map<String, String> data) {

        // With no signed-in account the push is dropped entirely: no badge update, no bus events
        // and no notification.
        Account account = Constants.getAccount();
        if (account == null) {
            return;
        }

        // The action name is matched case-insensitively against the enum, for example
        // "chatmessage" becomes CHATMESSAGE. An unrecognised name falls back to UNKNOWN.
        RCloudPushAction action;
        try {
            action = RCloudPushAction.valueOf(data.get("action").toUpperCase(Locale.US));
        } catch (IllegalArgumentException ex) {
            action = RCloudPushAction.UNKNOWN;
        }
        // getObjectFromAction has no case for UNKNOWN or any other unlisted action, so those
        // pushes end here with a null object.
        RCloudPushObject object = getObjectFromAction(action, data);
        if (object == null) return;

        //Get role that send the message
        Long roleId = null;
        // The sender role id comes from the teacher string first and the guardian string only when
        // the teacher one is null or empty; when both are missing, roleId stays null and later
        // code uses 0 as its request code.
        if (object.getTeacher() != null && !object.getTeacher().isEmpty()) {
            roleId = Long.parseLong(object.getTeacher());
        } else if (object.getGuardian() != null && !object.getGuardian().isEmpty()) {
            roleId = Long.parseLong(object.getGuardian());
        }

        // The badge is updated before the mute check below, so muted pushes still change the
        // launcher count.
        updateBadgeCounter(object, roleId);

        NotificationParamas paramas = new NotificationParamas();
        // execute must run before any paramas getter is read, because it fills destination,
        // channel, detail id and popup flag. It also posts bus events and may request a calendar
        // sync, whether or not a popup follows.
        paramas.execute(action, object, roleId, account);
        // Show notification if push is not muted and the popup should be shown
        if (!object.isMuted() && paramas.showPopup) {
            // API 24 (Nougat) and later get grouped, styled notifications; older devices get a
            // single notification per role built by buildOldNotification.
            if (Build.VERSION.SDK_INT >= 24) {
                buildNotification(object, action, roleId, paramas);
            } else {
                buildOldNotification(object, action, roleId, paramas);
            }
        } else {
            Log.d(getClass().getSimpleName(), "this is a muted message");
        }
    }

    /**
     * Builds and posts the notifications for API 24 and up. Pricing, pilot, reminder and access
     * actions produce one builder; all other actions produce a group summary plus a detail child,
     * and the child is styled as chat, picture or text.
     */
    private void buildNotification(RCloudPushObject object, RCloudPushAction action, Long roleId, NotificationParamas paramas) {
        Context context = this;
        Intent partialIntent = new Intent(context, ParroBaseActivity.class); //Intent to go to parro (mainActivity)
        partialIntent.putExtra("router", paramas.getRouter());
        partialIntent.putExtra("intent_notification_id", paramas.getDetailNotificationId());
        partialIntent.putExtra("intent_role_id", roleId);
        partialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // For example, role 42 gives group key "42" and summary id 42; pushes without a role all
        // share group "0" and summary id 0.
        int uniqueRequestCode = roleId == null ? 0 : roleId.intValue(); //Use rolid as uniqueId since we can get the for multiple parents on one device.

        // The current time in milliseconds, narrowed to its low 32 bits, serves as the request
        // code. An earlier PendingIntent with other extras is therefore not matched, and
        // FLAG_ONE_SHOT lets this one be sent only once.
        PendingIntent intent = PendingIntent.getActivity(context, Long.valueOf(DateTime.now().getMillis()).intValue(), partialIntent, PendingIntent.FLAG_ONE_SHOT);

        // The account label stays empty unless more than one account is logged in and the role is
        // known. A role without a school name is labelled with the guardian identity string.
        String account = "";
        PRole role;
        if (roleId != null && getTotalAccountsOnDevice() > 1 && (role = AccountRepo.getInstance().getRoleForId(roleId)) != null) {
            account = role.getSchoolName() == null ?
                    Constants.getString(R.string.identitytype_GUARDIAN) : role.getSchoolName();
        }
        // Only the grouped branch sets this; for pricing, pilot, reminder and access actions it
        // stays null and only summaryBuilder is posted.
        Notification notification = null;
        NotificationCompat.Builder summaryBuilder;
        // Pricing-plan and pilot-progress pushes use the fixed "default" channel, not
        // paramas.getChannelId(), and show the push title as text.
        if (action == RCloudPushAction.PRICINGPLAN || action == RCloudPushAction.PILOTPROGRESS) {
            summaryBuilder = new NotificationCompat.Builder(context, "default")
                    .setDefaults(paramas.getDefaults())
                    .setPriority(paramas.getPriority())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(Constants.getString(R.string.notification_content_title) + " " + account)
                    .setContentText(object.getTitle())
                    .setContentIntent(intent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(object.getTitle()))
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
        } else if (action == RCloudPushAction.CALENDARITEM_REMINDER) {
            // A calendar reminder shows a fixed title, with the sender and the push title in the
            // expanded text.
            summaryBuilder = new NotificationCompat.Builder(context, paramas.getChannelId())
                    .setDefaults(paramas.getDefaults())
                    .setPriority(paramas.getPriority())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle("Je hebt je nog niet ingeschreven")
                    .setContentIntent(intent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(object.getSender() + " " + object.getTitle()))
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
        } else if (action == RCloudPushAction.ACCESS_REQUEST) {
            // An access request gets the interactive builder with its three action buttons.
            summaryBuilder = createAccessRequestBuilder(context, object, roleId, paramas, intent);
        } else if (action == RCloudPushAction.ACCESS_DENIED || action == RCloudPushAction.ACCESS_GRANTED) {
            // The text depends on whether this user was the requester and on whether access was
            // granted or denied; see getRequestResult.
            String contentText = getRequestResult(action, (RChatMessageCloudPushObject) object);
            summaryBuilder = new NotificationCompat.Builder(context, paramas.getChannelId())
                    .setDefaults(paramas.getDefaults())
                    .setPriority(paramas.getPriority())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentText(contentText)
                    .setContentIntent(intent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(object.getContent()))
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
            // addAvatar downloads the avatar synchronously before the style is set, so this runs
            // on the messaging worker thread.
            addAvatar(context, object, summaryBuilder);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(object.getContent());
            summaryBuilder.setStyle(bigTextStyle);
        } else {
            // The group summary for this role. GROUP_ALERT_CHILDREN makes only the child alert, so
            // posting or replacing the summary stays silent.
            summaryBuilder = new NotificationCompat.Builder(context, paramas.getChannelId())
                    .setDefaults(paramas.getDefaults())
                    .setPriority(paramas.getPriority())
                    .setContentTitle(object.getSender())
                    .setContentText(object.getContent())
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary))
                    .setSmallIcon(R.mipmap.ic_launcher_mono)
                    .setSubText(account)
                    .setGroup(String.valueOf(uniqueRequestCode))
                    .setGroupSummary(true) //just for the summary.
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);

            // The detail child shares the summary's group key, so the system bundles it under that
            // role's summary.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, paramas.getChannelId())
                    .setDefaults(paramas.getDefaults())
                    .setPriority(paramas.getPriority())
                    .setSubText(account)
                    .setSmallIcon(R.mipmap.ic_launcher_mono)
                    .setGroupSummary(false) //only for the children
                    .setContentIntent(intent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary))
                    .setContentTitle(object.getSender())
                    .setContentText(object.getContent())
                    .setGroupSummary(false)
                    .setGroup(String.valueOf(uniqueRequestCode));
            // Chat messages get a MessagingStyle that continues the conversation already on
            // screen; other destinations get a picture or text style.
            if (paramas.getDestination() == Destination.CHATROOM) {
                createChatStyleNotification(object, builder);
            } else {

                // Both bitmaps are loaded synchronously with Picasso get(). An IOException leaves
                // the failed one null, and the notification is still posted without it.
                Bitmap avatar = null;
                Bitmap picture = null;

                try {
                    // The avatar is rounded at twice the pixel size of 48dp.
                    if (object.getAvatarUrl() != null && !object.getAvatarUrl().isEmpty()) {

                        int dimension = Utils.convertDpToPixel(this, 48);
                        AvatarView.RoundedBitmapTransformation transformation = new AvatarView.RoundedBitmapTransformation(dimension * 2, object.getAvatarUrl(), false);

                        avatar = Picasso.with(this).load(object.getAvatarUrl()).transform(transformation).get();
                    }
                    if (object.getImageUrl() != null && !object.getImageUrl().isEmpty()) picture = Picasso.with(this).load(object.getImageUrl()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A downloaded picture takes precedence as the large icon; the avatar is used only
                // when there is no picture.
                if (avatar != null && picture == null) {

                    builder.setLargeIcon(avatar);
                } else if (picture != null) {
                    builder.setLargeIcon(picture);
                }

                // The sub text names the notification type for calendar items and announcements
                // and is empty otherwise. It replaces the account label set on the builder.
                String subText = "";
                if (paramas.getDestination() == Destination.CALENDAR_ITEM) {
                    subText = getString(R.string.notification_type_calendar);
                } else if (paramas.getDestination() == Destination.ANNOUNCEMENT) {
                    subText = getString(R.string.notification_type_announcement);
                }

                // With a picture, the expanded view shows it full size, with the avatar as the
                // expanded large icon and the content as summary text.
                if (picture != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(picture);
                    bigPictureStyle.bigLargeIcon(avatar);
                    bigPictureStyle.setBigContentTitle(object.getSender());
                    bigPictureStyle.setSummaryText(object.getContent());
                    builder.setSubText(subText);
                    builder.setStyle(bigPictureStyle);
                } else {
                    // Without a picture, only the sender is set as the expanded title; the
                    // collapsed content text remains the push content.
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.setBigContentTitle(object.getSender());
                    builder.setSubText(subText);
                    builder.setStyle(bigTextStyle);
                }
            }
            // Building here freezes the child, including the MessagingStyle that
            // createChatStyleNotification attached to the builder.
            notification = builder.build();
        }
        // The detail child is posted before the summary, so the summary refers to an existing
        // group member.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // If a detail notification is present, show it
        if (paramas.getDestination() == Destination.CHATROOM && notification != null) {
            // Chat details are posted without a tag under the chat room id that execute put into
            // detailNotificationId. That is the id getPreviousMessages later searches to append
            // new messages.
            notificationManagerCompat.notify(paramas.getDetailNotificationId(), notification);
        } else if (paramas.getDestination() == Destination.ANNOUNCEMENT) {
            // Announcements are tagged with their group id, so the tag and id pair keeps
            // announcements from different groups from replacing one another. The destination
            // guarantees the object is an REventCloudPushObject.
            notificationManagerCompat.notify(((REventCloudPushObject) object).getGroup(), paramas.getDetailNotificationId(), notification);
        } else if (notification != null) {
            // Calendar items, and any other destination that produced a child, are posted under
            // the id taken from the push object.
            notificationManagerCompat.notify(paramas.getDetailNotificationId(), notification);
        }
        // Every non-access action also posts the role summary; for pricing, pilot and reminder
        // pushes this summary is the only visible notification.
        if (action != RCloudPushAction.ACCESS_REQUEST && action != RCloudPushAction.ACCESS_DENIED && action != RCloudPushAction.ACCESS_GRANTED) {
            notificationManagerCompat.notify(SUMMARY_NOTIFICATION_TAG, uniqueRequestCode, summaryBuilder.build());

        } else {
            // Access pushes post their single builder under the interaction event id parsed as an
            // int, so pushes that share that id replace one another.
            RChatMessageCloudPushObject chatMessageCloudPush = (RChatMessageCloudPushObject) object;
            notificationManagerCompat.notify(Integer.parseInt(chatMessageCloudPush.getInteractionEvent()), summaryBuilder.build());
        }
    }

    /**
     * Returns the number of logged-in accounts and falls back to 1 when the repository throws.
     * With 1, callers skip the account label and the role lookup.
     */
    private static int getTotalAccountsOnDevice() {
        int accountCount = 1;
        try {
            accountCount = AccountRepo.getInstance().getLoggedInAccounts();
        } catch (Exception e) {
            // The failure is recorded in Crashlytics with a schema marker line instead of crashing
            // the push handler.
            FirebaseCrashlytics.getInstance().log("SchemaVersion: 6");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return accountCount;
    }

    /**
     * Builds the access-request notification for API 24 and up. It requires an
     * RChatMessageCloudPushObject whose chat room, id and interaction event strings all parse as
     * longs, because both button intents carry them as long extras.
     */
    @NonNull
    private static NotificationCompat.Builder createAccessRequestBuilder(Context context, RCloudPushObject object, Long roleId, NotificationParamas paramas, PendingIntent intent) {

        // The reject broadcast carries the chat room, message, role and access-event ids that the
        // receiver needs to answer the request without opening the app.
        Intent rejectString = new Intent(context, NotificationChatActionReceiver.class); //pass on intent to receiver to handle
        rejectString.putExtra(NotificationChatActionReceiver.INTEXT_EXTRA_ACTION, NotificationChatActionReceiver.ACTION_REJECT); //what the actionReceiver needs to do
        rejectString.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_CHATROOMID, Long.parseLong(((RChatMessageCloudPushObject) object).getChatRoom()));
        rejectString.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_MESSAGEID, Long.parseLong(object.getId()));
        rejectString.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_ROLEID, roleId);
        rejectString.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_ACCESS_EVENTID, Long.parseLong(((RChatMessageCloudPushObject) object).getInteractionEvent()));

        // The approve broadcast carries the same ids as the reject one, with a different action
        // value.
        Intent approveIntent = new Intent(context, NotificationChatActionReceiver.class);
        approveIntent.putExtra(NotificationChatActionReceiver.INTEXT_EXTRA_ACTION, NotificationChatActionReceiver.ACTION_APPROVE);
        approveIntent.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_CHATROOMID, Long.parseLong(((RChatMessageCloudPushObject) object).getChatRoom()));
        approveIntent.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_MESSAGEID, Long.parseLong(object.getId()));
        approveIntent.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_ROLEID, roleId);
        approveIntent.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_ACCESS_EVENTID, Long.parseLong(((RChatMessageCloudPushObject) object).getInteractionEvent()));

        // The two request codes come from the message id with its first two or its first digit
        // dropped, for example id "12345" gives cancelId 345 and approveId 2345. Intents to the
        // same receiver that differ only in extras match the same PendingIntent, so distinct codes
        // keep reject and approve separate.
        int cancelId = Long.valueOf(Long.parseLong(object.getId().substring(2))).intValue();
        int approveId = Long.valueOf(Long.parseLong(object.getId().substring(1))).intValue();
        // FLAG_IMMUTABLE fixes the extras at creation, so the receiver gets exactly the ids put in
        // above.
        PendingIntent reject = PendingIntent.getBroadcast(context, cancelId, rejectString, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent approve = PendingIntent.getBroadcast(context, approveId, approveIntent, PendingIntent.FLAG_IMMUTABLE);
        RChatMessageCloudPushObject interActiveObject = (RChatMessageCloudPushObject) object;
        // Title and description are both formatted with the requester name and the child name of
        // the chat room; the description is parsed as HTML so its markup renders.
        String title = context.getString(R.string.notification_title_add_member, interActiveObject.getRequesterName(), interActiveObject.getChatRoomChildName());
        Spanned content = Html.fromHtml(context.getString(R.string.notification_description_add_member, interActiveObject.getRequesterName(), interActiveObject.getChatRoomChildName()));
        // setAutoCancel(false) keeps the notification after its body is tapped; the middle "show"
        // action reuses the content intent that opens the app.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, paramas.getChannelId())
                .setDefaults(paramas.getDefaults())
                .setPriority(paramas.getPriority())
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setColor(ContextCompat.getColor(context, R.color.parro_primary)) // Notification item color for the builder.
                .addAction(R.id.action_button, Constants.getString(R.string.notification_action_deny), reject)
                .addAction(R.id.action_button, Constants.getString(R.string.notification_action_show), intent)
                .addAction(R.id.action_button, Constants.getString(R.string.notification_action_add), approve)
                .setSmallIcon(R.mipmap.ic_launcher_mono);

        // The avatar is fetched synchronously and set as the large icon when available.
        addAvatar(context, object, builder);

        // The expanded view uses separate resource strings for its title and HTML description.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        String bigTitle = context.getString(R.string.notification_title_add_expanded);
        Spanned bigContent = Html.fromHtml(context.getString(R.string.notification_description_add_expanded, interActiveObject.getRequesterName(), interActiveObject.getChatRoomChildName()));
        bigTextStyle.setBigContentTitle(bigTitle);
        bigTextStyle.bigText(bigContent);
        builder.setStyle(bigTextStyle);
        return builder;
    }

    /**
     * Posts a local notification for a failed access request that links back to the chat room in
     * primer. The caller's notificationId sets which notification it is, so reusing an id replaces
     * the earlier one.
     */
    public static void createFailedAccessRequestNotification(Context context, RChatRoomPrimer primer, Long accessRequestId, Long roleId, Long notificationId) {

        // execute is never called here, so the parameters keep their defaults: "default" channel,
        // DEFAULT_ALL, high priority and a detail id of 0, which is what goes into the intent
        // extra.
        NotificationParamas paramas = new NotificationParamas();
        // The router deep-links to the chat room described by the primer.
        paramas.router.setDeepSelectedChatRoomId(primer.self().getId());
        Intent partialIntent = new Intent(context, ParroBaseActivity.class); //Intent to go to parro (mainActivity)
        partialIntent.putExtra("router", paramas.getRouter());
        partialIntent.putExtra("intent_notification_id", paramas.getDetailNotificationId());
        partialIntent.putExtra("intent_role_id", roleId);
        partialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // As in buildNotification, the time-based request code keeps this PendingIntent from
        // matching an earlier one.
        PendingIntent intent = PendingIntent.getActivity(context, Long.valueOf(DateTime.now().getMillis()).intValue(), partialIntent, PendingIntent.FLAG_ONE_SHOT);
        // Title and text are fixed literals, and the single "show" action reuses the content
        // intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setDefaults(paramas.getDefaults())
                .setPriority(paramas.getPriority())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentTitle("Versturen mislukt")
                .setContentIntent(intent)
                .setContentText("Ga naar het gesprek om het opnieuw te proberen")
                .setColor(ContextCompat.getColor(context, R.color.parro_primary)) // Notification item color for the builder.
                .addAction(R.id.action_button, Constants.getString(R.string.notification_action_show), intent)
                .setSmallIcon(R.mipmap.ic_launcher_mono);

        // Posted through NotificationManagerCompat without a tag.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(notificationId.intValue(), builder.build());
    }

    /**
     * Maps each action to a push object type and fills its fields from the payload. Any action
     * with no case here returns null, which createNotification treats as "ignore this push".
     */
    private RCloudPushObject getObjectFromAction(RCloudPushAction action, Map<String, String> data) {
        RCloudPushObject object = null;

        // Announcements and both calendar actions share REventCloudPushObject; chat messages and
        // the three access actions share RChatMessageCloudPushObject, built with the action passed
        // in.
        switch (action) {
            case ANNOUNCEMENT -> {
                object = new REventCloudPushObject(action);
                mapDataToOject(data, object);
            }
            case CHATMESSAGE -> {
                object = new RChatMessageCloudPushObject(action);
                mapDataToOject(data, object);
            }
            case ACCESS_GRANTED, ACCESS_DENIED, ACCESS_REQUEST -> {
                object = new RChatMessageCloudPushObject(action);
                mapDataToOject(data, object);
            }
            case CALENDARITEM, CALENDARITEM_REMINDER -> {
                object = new REventCloudPushObject(action);
                mapDataToOject(data, object);
            }
            case CHATROOM -> {
                object = new RChatRoomCloudPushObject();
                mapDataToOject(data, object);
            }
            case PRICINGPLAN -> {
                object = new RPricingPlanCloudPushObject();
                mapDataToOject(data, object);
            }
            case PILOTPROGRESS -> {
                object = new RPilotProgressCloudPushObject();
                mapDataToOject(data, object);
            }
        }
        return object;
    }

    /**
     * Downloads the avatar synchronously, rounds it at twice the pixel size of 48dp and sets it as
     * the builder's large icon. A missing URL or an IOException leaves the builder without one.
     */
    private static void addAvatar(Context context, RCloudPushObject object, NotificationCompat.Builder builder) {
        Bitmap avatar = null;
        try {
            if (object.getAvatarUrl() != null && !object.getAvatarUrl().isEmpty()) {

                int dimension = Utils.convertDpToPixel(context, 48);
                AvatarView.RoundedBitmapTransformation transformation = new AvatarView.RoundedBitmapTransformation(dimension * 2, object.getAvatarUrl(), false);

                avatar = Picasso.with(context).load(object.getAvatarUrl()).transform(transformation).get();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }
    }

    /**
     * Stores the push's badge value for the role and then sets the launcher icon badge to the
     * repository's total. Any failure, such as a badge string that doesn't parse, is recorded in
     * Crashlytics and swallowed, so the notification still follows.
     */
    private void updateBadgeCounter(RCloudPushObject object, Long roleId) {
        try {
            // The badge string is parsed as an int; a null role id is passed through as is.
            AccountRepo.getInstance().updateTotalcountForBadge(roleId, Integer.parseInt(object.getBadge()));
            // ShortcutBadger writes the total to the launcher icon badge.
            ShortcutBadger.applyCount(this, AccountRepo.getInstance().getBadgeCount());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("SchemaVersion: 6");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks listeners to refresh the per-role unread counters, but only while the application flag
     * allows those calls.
     */
    private static void getUnreadCountersIfAppIsActive() {
        if (ParroApplication.isShouldPerformUnreadCountCalls()) {
            BusProvider.getInstance().post(new UpdateRoleCountersEvent());
        }
    }

    /**
     * Adds the incoming chat message to the conversation already shown for its chat room and
     * attaches the resulting MessagingStyle to the builder. A picture is sent as an extra "[foto]"
     * message carrying a FileProvider URI, placed before the text message.
     */
    private void createChatStyleNotification(RCloudPushObject object, NotificationCompat.Builder builder) {
        // The lookup id is the chat room id, the same id the chat detail notification is posted
        // under, so a second message in a room continues the same conversation.
        NotificationCompat.MessagingStyle priorMessages = getPreviousMessages(Integer.parseInt(((RChatMessageCloudPushObject) object).getChatRoom()));

        // Create a default person. This is the currently logged in user
        if (priorMessages == null) {
            // With no existing conversation a new style is started; its user is a person named
            // with the fixed literal "ik".
            Person defaultPerson = new Person.Builder().setName("ik").build();
            priorMessages = new NotificationCompat.MessagingStyle(defaultPerson);
        }
        // The sender becomes the message's Person; the avatar URL is also set as the person's URI.
        Person.Builder personBuilder = new Person.Builder().setName(object.getSender()).setUri(object.getAvatarUrl());

        try {
            // Only a null URL is checked here; the avatar is rounded at twice the pixel size of
            // 48dp and set as the person's icon.
            if (object.getAvatarUrl() != null) {
                int dimension = Utils.convertDpToPixel(this, 48);
                AvatarView.RoundedBitmapTransformation transformation = new AvatarView.RoundedBitmapTransformation(dimension * 2, object.getAvatarUrl(), false);
                Bitmap avatarBitmap = Picasso.with(this).load(object.getAvatarUrl()).transform(transformation).get();
                personBuilder.setIcon(IconCompat.createWithBitmap(avatarBitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap imageBitmap = null;
        // A failed image download leaves imageBitmap null, which the next check then treats the
        // same as a message with no image.
        if (object.getImageUrl() != null && !object.getImageUrl().isEmpty()) {
            try {
                imageBitmap = Picasso.with(this).load(object.getImageUrl()).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Person person = personBuilder.build();
        String content =  object.getContent();
        // Without an image and without text the message is a video
        if (imageBitmap == null && (content == null || content.isEmpty())) {
            content = "[video]";
        }
        // The message is time-stamped now, not with the server's send time.
        NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(content, DateTime.now().getMillis(), person);

        // The picture message gets the same timestamp and is added before the text message, so the
        // text shows last.
        if (imageBitmap != null) {
            NotificationCompat.MessagingStyle.Message pictureMessage = new NotificationCompat.MessagingStyle.Message("[foto]", DateTime.now().getMillis(), person);
            // The preview file name is derived from the message id, so a repeated push for the
            // same message reuses the same file.
            String previewName = "notification_" + object.getId() + ".jpg";
            AttachmentUtil.savePreviewBitmap(previewName, imageBitmap);
            String foldername = BitmapUtil.getFilenameForAttachmentPreview(previewName);
            File newFile = new File(foldername);
            Uri attachmentUri = null;
            try {
                // The authority string must match the FileProvider declared for the app; an
                // IllegalArgumentException from getUriForFile is recorded and the picture message
                // is still added without data.
                attachmentUri = FileProvider.getUriForFile(this, "nl.brabezo.geon.parrocomlib.provider", newFile);
                pictureMessage.setData("image/", attachmentUri);
            } catch (IllegalArgumentException e) {
                // attachmentUri is still null whenever getUriForFile threw, so the recorded key is
                // "none" in that case.
                String uriText = attachmentUri == null ? "none" : attachmentUri.toString();
                FirebaseCrashlytics.getInstance().setCustomKey("huawei-crash", uriText);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("notification-crash"));
            }
            // The picture message is added even when attaching its data failed.
            priorMessages.addMessage(pictureMessage);
        }
        // The conversation title is a fixed resource string, not the chat room's name.
        priorMessages.addMessage(message);
        priorMessages.setConversationTitle(getString(R.string.notification_type_chat));
        // setBuilder installs the style on the child builder; it takes effect when
        // buildNotification calls build().
        priorMessages.setBuilder(builder);
    }

    /**
     * Scans the active notifications for the first one whose id matches, whatever its tag, and
     * extracts its MessagingStyle. It returns null when none matches or when the match carries no
     * messaging style.
     */
    private NotificationCompat.MessagingStyle getPreviousMessages(int requestCode) {
        NotificationCompat.MessagingStyle oldStyle = null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications posted by this app are returned here.
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications(); // Get all active notifications
        for (StatusBarNotification notification : activeNotifications) { // Loop over the active notifications and find the one with the corresponding id
            // The match is on id alone, so a tagged notification with the same numeric id would
            // also match.
            if (notification.getId() == requestCode) { // If yes, get the saved messages
                oldStyle = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification.getNotification());
                break;
            }
        }
        return oldStyle;
    }


    /**
     * Builds the single notification for devices below API 24. Every push for a role replaces that
     * role's notification, because the role id is both the PendingIntent request code and the
     * notification id.
     */
    private void buildOldNotification(RCloudPushObject object, RCloudPushAction action, Long roleId, NotificationParamas paramas) {
        Context context = this;
        Intent intent = new Intent(context, ParroBaseActivity.class);
        intent.putExtra("router", paramas.getRouter());
        intent.putExtra("intent_role_id", roleId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null role falls back to 0, as in buildNotification.
        int requestCode = roleId == null ? 0 : roleId.intValue();

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this role's request code, so
        // the intent always carries the latest router.
        PendingIntent startPendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The label starts as one space and gains an "(account: ...)" suffix only when several
        // accounts are logged in and the role is known.
        String account = " ";
        // The role is looked up twice: once for the null check and once for use.
        if (roleId != null && getTotalAccountsOnDevice() > 1 && AccountRepo.getInstance().getRoleForId(roleId) != null) {
            PRole role = AccountRepo.getInstance().getRoleForId(roleId);
            account += "(account: " + (role.getSchoolName() == null ? Constants.getString(R.string.identitytype_GUARDIAN) : role.getSchoolName()) + ")";
        }

        NotificationCompat.Builder builder;
        // Every branch below uses the "default" channel and high priority; paramas supplies only
        // the defaults, not the channel or the priority.
        if (action == RCloudPushAction.PRICINGPLAN || action == RCloudPushAction.PILOTPROGRESS) {
            builder = new NotificationCompat.Builder(context, "default")
                    .setDefaults(paramas.getDefaults())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(Constants.getString(R.string.notification_content_title) + " " + account)
                    .setContentText(object.getTitle())
                    .setContentIntent(startPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(object.getTitle()))
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
        } else if (action == RCloudPushAction.CALENDARITEM_REMINDER) {
            builder = new NotificationCompat.Builder(context, "default")
                    .setDefaults(paramas.getDefaults())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle("Je hebt je nog niet ingeschreven")
                    .setContentIntent(startPendingIntent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(object.getSender() + " " + object.getTitle()))
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
        } else if (action == RCloudPushAction.ACCESS_REQUEST) {
            // These broadcasts carry only the chat room and message ids, with no role or
            // access-event id.
            Intent rejectString = new Intent(context, NotificationChatActionReceiver.class); //pass on intent to receiver to handle
            rejectString.putExtra(NotificationChatActionReceiver.INTEXT_EXTRA_ACTION, NotificationChatActionReceiver.ACTION_REJECT); //what the actionReceiver needs to do
            rejectString.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_CHATROOMID, Long.parseLong(((RChatMessageCloudPushObject) object).getChatRoom()));
            rejectString.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_MESSAGEID, Long.parseLong(object.getId()));

            Intent approveIntent = new Intent(context, NotificationChatActionReceiver.class);
            approveIntent.putExtra(NotificationChatActionReceiver.INTEXT_EXTRA_ACTION, NotificationChatActionReceiver.ACTION_APPROVE);
            approveIntent.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_CHATROOMID, Long.parseLong(((RChatMessageCloudPushObject) object).getChatRoom()));
            approveIntent.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_MESSAGEID, Long.parseLong(object.getId()));

            // The message id must fit in an int. Approve appends the digit 1 to get its own
            // request code, for example id "42" gives 42 for reject and 421 for approve.
            PendingIntent reject = PendingIntent.getBroadcast(context, Integer.parseInt(object.getId()), rejectString, PendingIntent.FLAG_IMMUTABLE);
            // Without a separate request code, the two broadcasts to the same receiver would match
            // the same PendingIntent.
            PendingIntent approve = PendingIntent.getBroadcast(context, Integer.parseInt(object.getId() + "1"), approveIntent, PendingIntent.FLAG_IMMUTABLE);

            RChatMessageCloudPushObject interActiveObject = (RChatMessageCloudPushObject) object;
            String title = Constants.getString(R.string.notification_title_add_member, interActiveObject.getRequesterName(), interActiveObject.getChatRoomChildName());
            String content = Constants.getString(R.string.notification_description_add_member, interActiveObject.getRequesterName(), interActiveObject.getChatRoomChildName());
            // Unlike the API 24 path, the description here is the plain formatted string, without
            // HTML parsing.
            builder = new NotificationCompat.Builder(context, "default")
                    .setDefaults(paramas.getDefaults())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(startPendingIntent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .addAction(R.id.action_button, Constants.getString(R.string.notification_action_deny), reject)
                    .addAction(R.id.action_button, Constants.getString(R.string.notification_action_show), startPendingIntent)
                    .addAction(R.id.action_button, Constants.getString(R.string.notification_action_add), approve)
                    .setSmallIcon(R.mipmap.ic_launcher_mono);

            addAvatar(context, object, builder);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(content);
            builder.setStyle(bigTextStyle);

        } else if (action == RCloudPushAction.ACCESS_DENIED || action == RCloudPushAction.ACCESS_GRANTED) {
            String contentText = getRequestResult(action, (RChatMessageCloudPushObject) object);
            builder = new NotificationCompat.Builder(context, "default")
                    .setDefaults(paramas.getDefaults())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true).setOnlyAlertOnce(true)
                    .setContentText(contentText)
                    .setContentIntent(startPendingIntent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(object.getContent()))
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
            addAvatar(context, object, builder);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(object.getContent());
            builder.setStyle(bigTextStyle);

        } else {
            // The fallback shows an inbox with unread announcement, calendar and chat counts, then
            // a sent-by line. A count line that is zero or missing is added as an empty line.
            builder = new NotificationCompat.Builder(context, "default")
                    .setDefaults(paramas.getDefaults())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true).setOnlyAlertOnce(true)
                    .setContentTitle(Constants.getString(R.string.notification_content_title) + " " + account)
                    .setContentText(object.getSender() + " " + object.getTitle() + " ")
                    .setContentIntent(startPendingIntent)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.parro_primary)) // Notification item color for the builder.
                    .setTicker(object.getSender() + ":\n" + getNotificationMessageFromObject(object))
                    .setStyle(new NotificationCompat.InboxStyle()
                            .addLine(getAnnouncementString(object))      // Line 1.
                            .addLine(getCalendarString(object))     // Line 2.
                            .addLine(getChatroomsString(object))    // Line 3.
                            .addLine(Constants.getString(R.string.notification_send_by) + " " + object.getSender()))   //line 4.
                    .setSmallIcon(R.mipmap.ic_launcher_mono);
        }
        // Posted without a tag under the role-based id.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(requestCode, builder.build());
    }

    /**
     * Per-push notification settings, filled by execute from the action and the push object, then
     * read by the two build methods.
     */
    private static class NotificationParamas {

        /**
         * Stays null for pricing, pilot, access and unknown actions, which sends buildNotification
         * into its single-builder branches.
         */
        private Destination destination;
        /**
         * Replaced with "chat" or "calendar" by some actions, and with "silent" when the push is
         * suppressed.
         */
        private String channelId = "default";
        /**
         * Cleared only for chat and access pushes whose chat room is open, or for access pushes
         * the user is neither teacher nor requester for.
         */
        private boolean showPopup = true;
        /**
         * Lowered to lights-only for suppressed pushes.
         */
        private int defaults = Notification.DEFAULT_ALL;
        /**
         * Lowered to PRIORITY_LOW for suppressed pushes.
         */
        private int priority = Notification.PRIORITY_HIGH;
        /**
         * Deep-link target put into the activity intent; execute sets a group, chat room or
         * calendar item id on it.
         */
        private ApplicationActivityRouter router = new ApplicationActivityRouter(null);
        /**
         * Id of the detail notification: the push object's id, or the chat room id for chat and
         * access actions, so each item, or each room, has one detail notification.
         */
        private int detailNotificationId;

        public String getChannelId() {
            return channelId;
        }

        public ApplicationActivityRouter getRouter() {
            return router;
        }

        public Destination getDestination() {
            return destination;
        }

        public int getDefaults() {
            return defaults;
        }

        public int getPriority() {
            return priority;
        }

        public int getDetailNotificationId() {
            return detailNotificationId;
        }

        /**
         * Sets every parameter for one push and posts the matching refresh events. The push id and
         * every id used in a case must parse as numbers, because they are parsed without a guard.
         */
        public void execute(RCloudPushAction action, RCloudPushObject object, Long roleId, Account account) {

            //Only show one detail notification per item. So, announcement_number, etc
            detailNotificationId = Integer.parseInt(object.getId());

            // The switch arrows don't fall through, so each action runs only its own block.
            switch (action) {
                case ANNOUNCEMENT -> {

                    channelId = "default";
                    REventCloudPushObject eobject = (REventCloudPushObject) object;
                    destination = Destination.ANNOUNCEMENT;
                    getUnreadCountersIfAppIsActive();
                    // The announcement's group id becomes the deep link target.
                    router.setDeepLinkedGroupId(Long.parseLong(eobject.getGroup())); // Deeplink to group which contains the announcement
                    BusProvider.getInstance().post(new UpdateRoleCountersEvent());

                    // Groups are refreshed only when the push's role is the currently
                    // authenticated role; other roles' data is left alone.
                    Long activeRoleId = Constants.getAuthRoleId();
                    if (activeRoleId != null && activeRoleId.equals(roleId)) {
                        BusProvider.getInstance().post(new GroupsRefreshEvent(Long.parseLong(eobject.getGroup())));
                    }
                }
                case CHATMESSAGE -> {

                    // Chat pushes use the "chat" channel and key their detail notification on the
                    // room instead of the message.
                    channelId = "chat";
                    RChatMessageCloudPushObject cobject = (RChatMessageCloudPushObject) object;
                    Long openChatRoomid = ChatMessageRepo.getInstance().getOpenChatroom(); //prevent notification sound when chatroom is currently open.
                    // For example, when room 7 is open, a push for room 7 sets showPopup false and
                    // one for room 8 keeps it true.
                    detailNotificationId = Integer.parseInt(cobject.getChatRoom());
                    // intValue() compares only the low 32 bits of the open room id against the
                    // parsed room id.
                    showPopup = openChatRoomid == null || openChatRoomid.intValue() != detailNotificationId; // PopUp is only shown of you don't see the chatroom currently.
                    destination = Destination.CHATROOM;
                    getUnreadCountersIfAppIsActive();
                    router.setDeepSelectedChatRoomId(Long.parseLong((cobject.getChatRoom())));
                    BusProvider.getInstance().post(new UpdateRoleCountersEvent());
                    BusProvider.getInstance().post(new ChatRoomRefreshEvent(Long.parseLong((cobject.getChatRoom()))));
                }
                case ACCESS_GRANTED, ACCESS_DENIED, ACCESS_REQUEST -> {

                    // Access pushes reuse the chat room id and open-room check, but leave
                    // destination null, so buildNotification handles them with its access branch.
                    channelId = "default";
                    RChatMessageCloudPushObject cobject = (RChatMessageCloudPushObject) object;
                    Long openChatRoomid = ChatMessageRepo.getInstance().getOpenChatroom(); // prevent notification sound when chatroom is currently open.
                    detailNotificationId = Integer.parseInt(cobject.getChatRoom());
                    showPopup = openChatRoomid == null || openChatRoomid.intValue() != detailNotificationId; // PopUp is only shown of you don't see the chatroom currently.
                    // If the user is neither a teacher nor the one who requested, don't show a push notification.
                    if (cobject.getTeacher() == null && !cobject.isRequester()) {
                        // A missing teacher field together with a false requester flag hides the
                        // popup even when the room is not open.
                        showPopup = false;
                    }
                    router.setDeepSelectedChatRoomId(Long.parseLong((cobject.getChatRoom())));
                    BusProvider.getInstance().post(new UpdateRoleCountersEvent());
                    BusProvider.getInstance().post(new ChatRoomRefreshEvent(Long.parseLong((cobject.getChatRoom()))));
                }
                case CALENDARITEM -> {

                    channelId = "calendar";
                    REventCloudPushObject eobject = (REventCloudPushObject) object;
                    destination = Destination.CALENDAR_ITEM;
                    getUnreadCountersIfAppIsActive();
                    router.setStartCalendarItemId(Long.parseLong(eobject.getId()));
                    BusProvider.getInstance().post(new UpdateRoleCountersEvent());
                    BusProvider.getInstance().post(new CalendarRefreshEvent(Long.parseLong(eobject.getId())));
                    Bundle settingsBundle = new Bundle();
                    // Requests a sync of the calendar provider for the signed-in account with an
                    // empty extras bundle.
                    ContentResolver.requestSync(Constants.getAccount(), CalendarContract.AUTHORITY, settingsBundle);
                }
                case CHATROOM -> {

                    // Chat-room pushes only trigger a refresh; the channel stays "default" and no
                    // deep link is set.
                    RChatRoomCloudPushObject coobject = (RChatRoomCloudPushObject) object;
                    destination = Destination.CHATROOM_OVERVIEW;
                    // The refresh event gets the room id and a false flag, unlike the chat message
                    // case.
                    BusProvider.getInstance().post(new ChatRoomRefreshEvent(Long.parseLong(coobject.getId()), false));
                }
                case PRICINGPLAN -> {
                    // A pricing-plan push reloads the account only when the role belongs to the
                    // currently signed-in account.
                    if (roleId != null && getTotalAccountsOnDevice() >= 1) {

                        PRole pRole = AccountRepo.getInstance().getRoleForId(roleId);
                        // account is the one createNotification checked for null, so its name can
                        // be compared directly.
                        if (pRole != null && account.name.equals(pRole.getAccountName())) {
                            BusProvider.getInstance().post(new RefreshAccountEvent());
                        }
                    }
                }
                // Pilot-progress pushes keep all defaults and post no events.
                case PILOTPROGRESS -> {
                }
                // A reminder deep-links to the calendar item like CALENDARITEM, but posts no
                // refresh events and requests no sync.
                case CALENDARITEM_REMINDER -> {

                    channelId = "calendar";
                    REventCloudPushObject eobject = (REventCloudPushObject) object;
                    destination = Destination.CALENDAR_ITEM;
                    // The reminder's own id is the calendar item id.
                    router.setStartCalendarItemId(Long.parseLong(eobject.getId()));
                }
                // Returning here skips the suppression check below; getObjectFromAction already
                // returns null for actions without a case.
                default -> {
                    return;
                }
            }
            // If push notification is suppressed - set priority and sound to silent.
            if (object.isSuppressed()) {
                // Suppression overrides whatever the case chose: lights only, low priority and the
                // "silent" channel.
                defaults = Notification.DEFAULT_LIGHTS;
                priority = Notification.PRIORITY_LOW;
                channelId = "silent";
            }
        }
    }

    /**
     * Which screen a push leads to; execute sets it and buildNotification reads it to choose style
     * and posting.
     */
    private enum Destination {
        ANNOUNCE_OVERVIEW,
        ANNOUNCEMENT,
        CALENDAR_OVERVIEW,
        CALENDAR_ITEM,
        CHATROOM_OVERVIEW,
        CHATROOM,
    }

    /**
     * Picks one of four texts: the requester sees a "you" variant naming the child, and others see
     * the requester name as well; granted and denied have separate strings.
     */
    private String getRequestResult(RCloudPushAction action, RChatMessageCloudPushObject object) {
        String content;
        if (object.isRequester()) {
            content = action == RCloudPushAction.ACCESS_GRANTED ? Constants.getString(R.string.chat_interactive_approved_notification_you, object.getChatRoomChildName()) : Constants.getString(R.string.chat_interactive_rejected_notification_you, object.getChatRoomChildName());  //content of message when users did interact with push
        } else {
            content = action == RCloudPushAction.ACCESS_GRANTED ? Constants.getString(R.string.chat_interactive_approved_notification, object.getRequesterName(), object.getChatRoomChildName()) : Constants.getString(R.string.chat_interactive_rejected_notification, object.getRequesterName(), object.getChatRoomChildName());  //content of message when users did interact with push
        }

        return content;
    }

    /**
     * Joins the non-empty unread-count phrases in announcement, calendar, chat order. For example,
     * 2 announcements, no calendar items and 1 chat give the announcement phrase then the chat
     * phrase, each followed by a space.
     */
    private String getNotificationMessageFromObject(RCloudPushObject object) {
        String result = "";
        result += getAnnouncementString(object); // Line 1.
        result += getCalendarString(object);  // Line 2.
        result += getChatroomsString(object); // Line 3.

        return result;
    }

    /**
     * Chooses a destination from the three unread counts, which must all be numeric strings.
     * Counts (1,0,0) give ANNOUNCEMENT, (3,0,0) give ANNOUNCE_OVERVIEW, (0,2,0) give
     * CHATROOM_OVERVIEW, and mixed counts such as (1,1,0) give CHATROOM_OVERVIEW for a chat
     * message, CALENDAR_OVERVIEW for a calendar item and ANNOUNCE_OVERVIEW otherwise.
     */
    private Destination determineDestination(RCloudPushObject object, RCloudPushAction action) {

        // Mixed counts with any other action keep this default.
        Destination destination = Destination.ANNOUNCE_OVERVIEW;

        int announcementcount = Integer.parseInt(object.getNumberOfUnreadAnnouncements());
        int chatroomcount = Integer.parseInt(object.getNumberOfUnreadChatRooms());
        int calendarcount = Integer.parseInt(object.getNumberOfUnreadCalendarItems());

        if (announcementcount >= 1 && chatroomcount == 0 && calendarcount == 0) {
            //only annoucements, return event or overview
            destination = announcementcount == 1 ? Destination.ANNOUNCEMENT : Destination.ANNOUNCE_OVERVIEW;
        } else if (announcementcount == 0 && chatroomcount >= 1 && calendarcount == 0) {
            //only chatmessage and return event or overview.
            destination = chatroomcount == 1 ? Destination.CHATROOM : Destination.CHATROOM_OVERVIEW;
        } else if (announcementcount == 0 && chatroomcount == 0 && calendarcount >= 1) {
            //only event return calendar item or overview
            destination = calendarcount == 1 ? Destination.CALENDAR_ITEM : Destination.CALENDAR_OVERVIEW;
        } else if (action == RCloudPushAction.CHATMESSAGE) {
            //chatroom action but multiple unread chatrooms
            destination = Destination.CHATROOM_OVERVIEW;
        } else if (action == RCloudPushAction.CALENDARITEM) {
            //calendaritem action but multiple unread calendar items
            destination = Destination.CALENDAR_OVERVIEW;
        }

        // Callers get one of the six enum values; none is null.
        return destination;
    }

    /**
     * Returns the chat plural phrase for the unread chat room count plus a trailing space, or ""
     * when the count is null, empty or not above zero.
     */
    private String getChatroomsString(RCloudPushObject object) {
        String result = "";
        if (object.getNumberOfUnreadChatRooms() != null && !object.getNumberOfUnreadChatRooms().isEmpty() && Integer.parseInt(object.getNumberOfUnreadChatRooms()) > 0) {
            int amount = Integer.parseInt(object.getNumberOfUnreadChatRooms());
            // The amount is passed both to choose the plural form and as the format argument.
            result = Constants.getQuantityString(R.plurals.chat_notification, amount, amount) + " ";
        }
        return result;
    }

    /**
     * Same rule as getChatroomsString, applied to the unread calendar item count.
     */
    private String getCalendarString(RCloudPushObject object) {
        String result = "";
        if (object.getNumberOfUnreadCalendarItems() != null && !object.getNumberOfUnreadCalendarItems().isEmpty() && Integer.parseInt(object.getNumberOfUnreadCalendarItems()) > 0) {

            int amount = Integer.parseInt(object.getNumberOfUnreadCalendarItems());
            result = Constants.getQuantityString(R.plurals.calendar_notification, amount, amount) + " ";
        }
        return result;
    }

    /**
     * Same rule as getChatroomsString, applied to the unread announcement count.
     */
    private String getAnnouncementString(RCloudPushObject object) {
        String result = "";
        if (object.getNumberOfUnreadAnnouncements() != null && !object.getNumberOfUnreadAnnouncements().isEmpty() && Integer.parseInt(object.getNumberOfUnreadAnnouncements()) > 0) {

            int amount = Integer.parseInt(object.getNumberOfUnreadAnnouncements());
            result = Constants.getQuantityString(R.plurals.announce_notification, amount, amount) + " ";
        }

        return result;
    }

    /**
     * Copies payload entries into the object's fields by matching each map key to a field name,
     * across the object's class and every superclass that is still an RCloudPushObject.
     */
    public void mapDataToOject(Map<String, String> data, RCloudPushObject object) {

        //get all fields in scope
        List<Field> fields = new ArrayList<>();
        // The walk stops at the first superclass that is not an RCloudPushObject, so fields above
        // the push hierarchy are never touched.
        Class clazz = object.getClass();
        while (RCloudPushObject.class.isAssignableFrom(clazz)) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        // Fields missing from the map keep their constructor values, so absent keys never
        // overwrite defaults.
        for (Field field : fields) {
            try {
                field.setAccessible(true);

                // Map values are always Strings, so only String fields are assigned directly and
                // boolean fields are converted.
                Object dataValue = data.get(field.getName());
                // Static fields are skipped, so a payload key can't overwrite shared constants.
                if (!Modifier.isStatic(field.getModifiers()) && dataValue != null) {

                    // Boolean.valueOf gives true only for "true" in any case, so "1" or "yes"
                    // become false. Fields of any other type are left unset, and per-field
                    // failures are ignored so one bad field doesn't stop the rest.
                    if (field.getType().equals(dataValue.getClass())) {
                        //just use it.
                        field.set(object, dataValue);
                    } else if (field.getType().equals(boolean.class) || field.getType().equals(Boolean.class)) {
                        //convert data first
                        field.set(object, Boolean.valueOf(dataValue.toString()).booleanValue());
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Runs when Firebase issues a new registration token and starts GCMService.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // From API 26 (Oreo) the service is started with startForegroundService instead of
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, GCMService.class));
        } else {
            startService(new Intent(this, GCMService.class));
        }
    }
}
