/*
 * Turns the approve and reject buttons of chat notifications into bus events. It reads the action
 * and ids from the intent extras and wraps the chat room id in an RChatRoomPrimer. It then posts a
 * RejectChatmemberEvent carrying the chosen action for the bus handlers. Every received action
 * string, recognised or not, is logged to Firebase Analytics before the notification shade is
 * closed.
 */
package nl.brabezo.geon.parrocomlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URI;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.RejectChatmemberEvent;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

/**
 * Receiver die ervoor zorgt dat de approve/reject notification acties worden uitgevoerd.
 */
public class NotificationChatActionReceiver extends BroadcastReceiver {

    /**
     * Extra key for the action string, which is expected to equal ACTION_APPROVE or ACTION_REJECT.
     */
    public static String INTEXT_EXTRA_ACTION    = "action";

    public static String ACTION_APPROVE         = "approve";

    public static String ACTION_REJECT          = "reject";

    public static String INTENT_EXTRA_CHATROOMID = "chatroomid";

    public static String INTENT_EXTRA_ROLEID = "roleid";

    public static String INTENT_EXTRA_MESSAGEID = "messageid";

    public static String INTENT_EXTRA_ACCESS_EVENTID = "eventid";

    @Override
    public void onReceive(Context context, Intent intent) {

        //Haal de action en chatroomid uit de intentData
        String action = intent.getStringExtra(INTEXT_EXTRA_ACTION);
        // Missing ids default to -1 and are boxed as Long, so a notification without a role or
        // event id passes -1 on in the event.
        Long chatRoomId = intent.getLongExtra(INTENT_EXTRA_CHATROOMID, -1);
        Long messageId = intent.getLongExtra(INTENT_EXTRA_MESSAGEID, -1);
        Long roleId = intent.getLongExtra(INTENT_EXTRA_ROLEID, -1);
        Long accessEventId = intent.getLongExtra(INTENT_EXTRA_ACCESS_EVENTID, -1);

        //Maak een chatroomprimer aan waarmee we de chatroom kunnen identificeren
        RChatRoomPrimer chatRoom = new RChatRoomPrimer();
        // The room is identified only by the id in its self link; the URI passed with it is the
        // same for every room.
        chatRoom.setLink(Link.self(chatRoomId, URI.create("https://dummy")));

        //Voer de bijbehorende action uit
        if (action.equals(ACTION_REJECT)) {
            // The approve and reject events differ only in their Action. Any other action string
            // posts nothing but is still logged below.
            BusProvider.getInstance().post(new RejectChatmemberEvent(chatRoom, messageId, RejectChatmemberEvent.Action.REJECT, roleId, true, accessEventId));
        } else if (action.equals(ACTION_APPROVE)) {
            BusProvider.getInstance().post(new RejectChatmemberEvent(chatRoom, messageId, RejectChatmemberEvent.Action.APPROVE, roleId, true, accessEventId));
        }

        final Bundle firebaseAnalyticsBundle = new Bundle();
        firebaseAnalyticsBundle.putString("notification_action", action);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Logged under the event name "CIM", with the action string as the notification_action
        // parameter.
        firebaseAnalytics.logEvent("CIM", firebaseAnalyticsBundle);

        //Haal het notificationtray weg.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }
}
