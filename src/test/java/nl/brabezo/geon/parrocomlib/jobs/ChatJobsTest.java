/*
 * Drives the app's chat screens end to end under Robolectric against a StubServer started per
 * test, and checks the server's store through StubRestChat rather than trusting the UI alone. Each
 * test starts the server, signs in through StartApp, and reaches screens through the static
 * helpers at the bottom, which ChatMoreJobsTest also imports. openChatTab and openRoom navigate,
 * and waitForMaster and waitFor poll until an asynchronous load lands. find, click, popupClick and
 * actionButton locate and press views by shown text or by id. The server field is shared between a
 * test and the After hook, which stops it so the next test can start its own.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.squareup.otto.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersResponseEvent;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatExistingRoomsOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatSingleOptionFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherStartChatTitleMemberOverviewFragment;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.parrocomlib.broadcast.NotificationChatActionReceiver;
import nl.brabezo.geon.parrocomlib.component.ChatComponent;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomMemberOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChildGuardianGroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.AddMemberPopup;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import stubserver.StubRestChat;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat jobs against the stand-in server. */
public class ChatJobsTest extends AppTestBase {

    /**
     * Assigned first thing in each test; stays null when a test fails before startServer returns,
     * which is why stopServer checks for null.
     */
    private StubServer server;

    /**
     * Runs after every test, whether it passed or failed, so a server started by one test is
     * stopped before the next test starts another.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The chat tab lists the rooms and hides one; a room opens, loads its messages, sends a text (not an empty one) and deletes it. */
    @Test
    public void chatTabHidesARoomOpensOneAndSendsAMessage() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatRoomOverviewFragment rooms = openChatTab(main);
        // The room list fills asynchronously after the tab opens, so the test polls for the row
        // before it acts on it.
        waitFor(() -> find(rooms.getView(), "Team Regenboog") != null);
        // With rooms loaded, the empty-list text must not be found; find also returns null for
        // hidden views, so a placeholder that is present but hidden passes as well.
        assertNull(find(rooms.getView(), "Er zijn nog geen gesprekken."));
        View row = find(rooms.getView(), "Team Regenboog");
        // find returns the inner TextView. Climbing through the parents reaches the row container
        // that takes the long click, so if that id leaves the row layout the test fails here.
        while (row.getId() != R.id.chatroom_item_container) {
            row = (View) row.getParent();
        }
        // The long click opens the row's popup menu, and popupClick then picks the hide item from
        // it.
        row.performLongClick();
        popupClick(R.id.hide_room);
        waitFor(() -> find(rooms.getView(), "Team Regenboog") == null);
        // Hiding is checked in the store as well, because the row disappearing from the list alone
        // would not prove the archive request reached the server.
        assertTrue(StubRestChat.isArchivedBy(server.getStore(), 703, 101));

        ChatMessageOverviewFragment chat = openRoom(main, "Pieter Bakker");
        waitFor(() -> find(chat.getView(), "Hij heeft zijn leesboek op school laten liggen.") != null);

        // Sending with the input still empty must post nothing, so afterwards the room's last text
        // on the server is still the seeded one.
        chat.getView().findViewById(R.id.send_chat_button).performClick();
        ShadowLooper.idleMainLooper();
        // A fixed pause stands in for waitFor because the expected outcome is that nothing
        // changes, and there is no condition to poll for.
        Thread.sleep(300);
        assertEquals("Hij heeft zijn leesboek op school laten liggen.", lastText(701));

        ((EditText) chat.getView().findViewById(R.id.chat_message)).setText("Fijn, dank je wel!");
        chat.getView().findViewById(R.id.send_chat_button).performClick();
        // Both the store and the shown list are polled, since each updates asynchronously after
        // the send.
        waitFor(() -> lastText(701).equals("Fijn, dank je wel!"));
        waitFor(() -> find(chat.getView(), "Fijn, dank je wel!") != null);

        // The sender deletes it again: the server keeps it, emptied.
        View message = find(chat.getView(), "Fijn, dank je wel!");
        // Climbs from the message text to the ChatComponent that owns the delete control.
        while (!(message instanceof ChatComponent)) {
            message = (View) message.getParent();
        }
        ((ChatComponent) message).getDeleteChatTextView().performClick();
        // The deleted message stays on the server with a null text, which lastText reports as the
        // string null.
        waitFor(() -> lastText(701).equals("null"));
    }

    /** A teacher who picks a parent whose child has a family conversation asks its admin for access. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void teacherAsksAccessToAChildsConversation() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        // The add button starts a picker for a result. Robolectric only records that intent, so
        // the test builds the SinglePaneActivity from it by hand.
        openChatTab(main).getView().findViewById(R.id.add_chatroom_button).performClick();
        SinglePaneActivity single = Robolectric.buildActivity(SinglePaneActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Fragment pick = waitForMaster(single, TeacherStartChatOverviewFragment.class);
        waitFor(() -> find(pick.getView(), "Groep 3") != null);
        click(find(pick.getView(), "Groep 3"));
        waitFor(() -> find(pick.getView(), "Daan Bakker") != null);
        click(find(pick.getView(), "Daan Bakker"));
        // With a parent picked, the action button moves on to the single-option screen.
        actionButton(pick).performClick();

        Fragment option = waitForMaster(single, TeacherStartChatSingleOptionFragment.class);
        // The ask-admin button becomes visible asynchronously, so the test polls its visibility
        // before clicking it.
        waitFor(() -> option.getView().findViewById(R.id.ask_admin_button).getVisibility() == View.VISIBLE);
        option.getView().findViewById(R.id.ask_admin_button).performClick();
        // Success is an open access request for that room stored on the server.
        waitFor(() -> StubRestChat.hasOpenRequest(server.getStore(), 704, 101));
    }

    /** From a room's menu: pause replies, then the members screen, where a member is removed and added again. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void roomSettingsPauseRepliesAndRemoveAMember() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatMessageOverviewFragment chat = openRoom(main, "Ouders groep 3");

        // menuClick opens the chat's toolbar menu and picks the pause item. The room is then read
        // inside a block synchronized on the store, as other direct store reads in these tests
        // are.
        menuClick(chat, R.id.pause_on);
        waitFor(() -> {
            synchronized (server.getStore()) {
                return !StubRestChat.room(server.getStore(), 702).isRepliesEnabled();
            }
        });
        // The settings item replaces the main activity's master container with the members screen;
        // no new activity is started.
        menuClick(chat, R.id.action_settings);
        ChatRoomMemberOverviewFragment members = (ChatRoomMemberOverviewFragment) waitForMaster(main, ChatRoomMemberOverviewFragment.class);
        waitFor(() -> find(members.getView(), "Sanne Visser") != null);
        View row = find(members.getView(), "Sanne Visser");
        while (row.getId() != R.id.chatroommember_item_container) {
            row = (View) row.getParent();
        }
        // The row's options button opens a popup, and its delete item asks for confirmation in an
        // AlertDialog.
        row.findViewById(R.id.member_options).performClick();
        popupClick(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test polls the store first and then the list. The other member must still be there
        // afterwards, which shows that only the chosen one was removed.
        waitFor(() -> !StubRestChat.memberRoles(server.getStore(), 702).contains(302L));
        waitFor(() -> find(members.getView(), "Sanne Visser") == null);
        assertTrue(StubRestChat.memberRoles(server.getStore(), 702).contains(301L));

        // She is added again: picked from her child's group, confirmed in the popup.
        members.getView().findViewById(R.id.add_chatmember_button).performClick();
        // Adding a member starts a picker for a result, built by hand from the recorded intent
        // just like the start-chat picker.
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        SinglePaneActivity single = Robolectric.buildActivity(SinglePaneActivity.class, add).setup().get();
        Fragment groups = waitForMaster(single, ChildGuardianGroupOverviewFragment.class);
        waitFor(() -> find(groups.getView(), "Groep 3") != null);
        click(find(groups.getView(), "Groep 3"));
        waitFor(() -> find(groups.getView(), "Sanne Visser") != null);
        click(find(groups.getView(), "Sanne Visser"));
        // Draining the looper lets the AddMemberPopup fragment attach before it is searched for;
        // get() throws if none is present.
        ShadowLooper.idleMainLooper();
        AddMemberPopup popup = (AddMemberPopup) single.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AddMemberPopup).findFirst().get();
        popup.getDialog().findViewById(R.id.popup_save).performClick();
        assertTrue(single.isFinishing());
        // Saving finishes the picker with a result that Robolectric does not deliver by itself.
        // receiveResult passes the recorded code and intent back to the main activity, which then
        // adds the member.
        shadowOf(main).receiveResult(add, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        waitFor(() -> StubRestChat.memberRoles(server.getStore(), 702).contains(302L));
    }

    /** A parent approves a teacher's access request from its notification; the teacher joins the family room. */
    @Test
    public void accessRequestIsApprovedFromTheNotification() throws Exception {
        server = StartApp.startServer();
        StartApp.signIn(server, StartApp.PARENT);
        // The request is created directly in the store, and the id it returns is needed as the
        // message id extra.
        long request = StubRestChat.requestAccess(server.getStore(), 704, 102);

        // The broadcast is built the way a notification action would be, aimed explicitly at
        // NotificationChatActionReceiver, with the action, room, request and role as extras.
        Intent approve = new Intent(RuntimeEnvironment.getApplication(), NotificationChatActionReceiver.class);
        approve.putExtra(NotificationChatActionReceiver.INTEXT_EXTRA_ACTION, NotificationChatActionReceiver.ACTION_APPROVE);
        approve.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_CHATROOMID, 704L);
        approve.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_MESSAGEID, request);
        approve.putExtra(NotificationChatActionReceiver.INTENT_EXTRA_ROLEID, 301L);
        RuntimeEnvironment.getApplication().sendBroadcast(approve);
        // Approval is proven by the requesting role joining the room's members on the server.
        waitFor(() -> StubRestChat.memberRoles(server.getStore(), 704).contains(102L));
    }

    /** "Gereed" with nobody picked starts nothing; a teacher picks two parents of a group; their existing room is offered, and a new titled group chat is made instead. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void teacherStartsAGroupChatWithTwoParents() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatRoomOverviewFragment rooms = openChatTab(main);
        rooms.getView().findViewById(R.id.add_chatroom_button).performClick();
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        SinglePaneActivity single = Robolectric.buildActivity(SinglePaneActivity.class, start).setup().get();
        Fragment pick = waitForMaster(single, TeacherStartChatOverviewFragment.class);
        waitFor(() -> find(pick.getView(), "Groep 3") != null);
        // "Gereed" with nobody picked starts no conversation once the server has answered.
        boolean[] answered = new boolean[1];
        Object listener = new Object() {
            @Subscribe
            public void onAnswer(GetExistingChatroomsWithMembersResponseEvent event) {
                answered[0] = true;
            }
        };
        // The listener is registered before the click so the answer cannot be missed, and
        // unregistered right after so it receives nothing in later steps.
        BusProvider.getInstance().register(listener);
        actionButton(pick).performClick();
        waitFor(() -> answered[0]);
        BusProvider.getInstance().unregister(listener);
        ShadowLooper.idleMainLooper();
        // The same fragment still sitting in the master container proves that the empty selection
        // navigated nowhere.
        assertTrue(single.getSupportFragmentManager().findFragmentById(R.id.master_container) == pick);
        click(find(pick.getView(), "Groep 3"));
        waitFor(() -> find(pick.getView(), "Lotte Visser") != null);
        // Both names show once the group expands, which the wait on the later name confirms.
        click(find(pick.getView(), "Daan Bakker"));
        click(find(pick.getView(), "Lotte Visser"));
        actionButton(pick).performClick();

        // The parents' room with the teacher exists: it is offered; a new conversation is chosen.
        Fragment existing = waitForMaster(single, TeacherStartChatExistingRoomsOverviewFragment.class);
        waitFor(() -> find(existing.getView(), "Ouders groep 3") != null);
        // The existing room is offered, but the test takes the new-conversation entry instead.
        existing.getView().findViewById(R.id.new_conversation_container).performClick();
        Fragment title = waitForMaster(single, TeacherStartChatTitleMemberOverviewFragment.class);
        ((EditText) title.getView().findViewById(R.id.title)).setText("Kerstmarkt");
        // On the title screen the action button finishes the picker with the chosen room as its
        // result.
        actionButton(title).performClick();
        ShadowLooper.idleMainLooper();

        // The room goes back to the chat tab, which creates it and opens it.
        assertTrue(single.isFinishing());
        // The result is handed back by hand, as in the add-member test; the chat tab then creates
        // the room and opens it in the main activity.
        shadowOf(main).receiveResult(start, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof ChatMessageOverviewFragment);
        long created = StubRestChat.roomWithTitle(server.getStore(), "Kerstmarkt");
        assertEquals(RChatRoomType.GROUP, StubRestChat.room(server.getStore(), created).getType());
        // The new room, found by its title, must be a GROUP holding exactly these three role ids;
        // the HashSet makes the check ignore order.
        assertEquals(new HashSet<>(Arrays.asList(101L, 301L, 302L)), StubRestChat.memberRoles(server.getStore(), created));
    }

    // ------------------------------------------------------------------------------- helpers

    static ChatMessageOverviewFragment openRoom(ParroBaseActivity main, String title) throws InterruptedException {
        // Opens the chat tab, waits for the room title to show, clicks it and waits until the
        // message screen fills the same activity's master container.
        ChatRoomOverviewFragment rooms = openChatTab(main);
        waitFor(() -> find(rooms.getView(), title) != null);
        click(find(rooms.getView(), title));
        return (ChatMessageOverviewFragment) waitForMaster(main, ChatMessageOverviewFragment.class);
    }

    private String lastText(long room) {
        // String.valueOf turns a null text into the string null instead of throwing, so a deleted
        // message can be compared with equals.
        return String.valueOf(StubRestChat.lastText(server.getStore(), room));
    }

    /** The action button the screen uses: its own toolbar's, or the activity's. */
    static View actionButton(Fragment screen) {
        View own = screen.getView().findViewById(R.id.action_button);
        // The screen's own action_button counts only if it has a click listener; otherwise the
        // activity's button with the same id is used.
        return own != null && own.hasOnClickListeners() ? own : screen.getActivity().findViewById(R.id.action_button);
    }

    /** Opens the screen's menu (its toolbar's action button) and picks the item. */
    static void menuClick(Fragment screen, int itemId) {
        // Unlike actionButton, this always uses the screen's own action_button, which is where the
        // chat and member screens keep their menus.
        screen.getView().findViewById(R.id.action_button).performClick();
        popupClick(itemId);
    }

    /** Picks the item of the popup menu that shows. */
    static void popupClick(int itemId) {
        // Drains the looper so the popup is shown before Robolectric's latest popup window is
        // read.
        ShadowLooper.idleMainLooper();
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by menu id rather than position, so reordering the menu does not
            // break tests. If nothing matches, nothing is clicked and the caller's next wait
            // fails.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, itemId);
            }
        }
        // A second drain runs the click handler before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first ListView inside the popup's content view; returns null if
     * there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the loop condition makes a leaf view skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    static ChatRoomOverviewFragment openChatTab(ParroBaseActivity main) throws InterruptedException {
        // The cast assumes the master container holds the bottom-tab fragment, which is true only
        // on the main screen.
        TabLayoutBottomFragment tabs = (TabLayoutBottomFragment) main.getSupportFragmentManager().findFragmentById(R.id.master_container);
        ((TabLayout) tabs.getView().findViewById(R.id.tablayout)).getTabAt(2).view.performClick();
        // Tab index 2 opens the chat list. The inner fragment is swapped in asynchronously, and
        // the array lets the polling lambda hand back the fragment it found.
        Fragment[] inner = new Fragment[1];
        waitFor(() -> (inner[0] = tabs.getChildFragmentManager().findFragmentById(R.id.inner_fragment)) instanceof ChatRoomOverviewFragment);
        return (ChatRoomOverviewFragment) inner[0];
    }

    static Fragment waitForMaster(ParroBaseActivity activity, Class<?> type) throws InterruptedException {
        Fragment[] f = new Fragment[1];
        // The fragment is reassigned on every poll, and a non-null view is also required so
        // callers can use getView at once.
        waitFor(() -> type.isInstance(f[0] = activity.getSupportFragmentManager().findFragmentById(R.id.master_container))
                && f[0].getView() != null);
        return f[0];
    }

    /** The visible TextView that shows this text (a message row shows its sender above it). */
    static TextView find(View view, String text) {
        // A hidden view hides its whole subtree. Matching uses contains, so partial text matches
        // too, and the first match in depth-first order wins.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view that holds this one. */
    static void click(View view) {
        // Text inside a row is usually not clickable itself, so the click goes to the nearest
        // clickable ancestor, for example the row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
