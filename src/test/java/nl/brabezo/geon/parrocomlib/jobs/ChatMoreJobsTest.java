/*
 * Adds more end-to-end chat tests in the same style as ChatJobsTest and reuses its static
 * navigation and lookup helpers. Each test starts a StubServer, often seeds or changes its store
 * through StubRestChat, signs in, drives the screens, and then polls the store to check what the
 * app sent. The one helper defined here, visible, collects every shown view with a given id, so
 * tests can count and press repeated controls such as the per-request allow and reject buttons. As
 * in ChatJobsTest, the test sets the server field and the After hook stops the server.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.Activity;
import android.os.Environment;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import org.robolectric.shadows.ShadowEnvironment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomMemberOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomOverviewFragment;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import stubserver.StubRestChat;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.find;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.menuClick;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.openChatTab;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.openRoom;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.popupClick;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.waitForMaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More chat jobs against the stand-in server: access requests in the room, leave, read, rename, mute. */
public class ChatMoreJobsTest extends AppTestBase {

    /**
     * Assigned by each test; stays null if startServer never returned, which the After hook
     * checks.
     */
    private StubServer server;

    /**
     * Stops the server after every test, passed or failed, so each test runs against a server of
     * its own.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The teacher who leads a room approves a parent's access request, asked by name, in the conversation and rejects a colleague's. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void teacherAnswersAccessRequestsInTheConversation() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        // Holding the store's lock, this sets the member whose guardian id is 302 inactive and all
        // others active; members with no guardian count as active.
        synchronized (server.getStore()) {
            for (RChatRoomMember member : StubRestChat.room(server.getStore(), 702).getMembers()) {
                member.setActive(member.getGuardian() == null || member.getGuardian().self().getId() != 302);
            }
        }
        // Both requests exist before the room is opened, so they are present when the conversation
        // loads.
        StubRestChat.requestAccess(server.getStore(), 702, 302);
        StubRestChat.requestAccess(server.getStore(), 702, 103);
        ChatMessageOverviewFragment chat = openRoom(main, "Ouders groep 3");
        // One allow button shows per open request, so the test waits for two.
        waitFor(() -> visible(chat.getView(), R.id.allow).size() == 2);

        // Which request the first allow button belongs to is not fixed, so the dialog text is
        // matched against either name.
        visible(chat.getView(), R.id.allow).get(0).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(ask.getWindow().getDecorView()).stream()
                .anyMatch(text -> text.matches("(Sanne Visser|Carla Mulder) vraagt toegang tot dit gesprek\\. Wil je toegang geven\\?")));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count reaching three after approval, and still being three after the rejection,
        // shows that the rejection added no one.
        waitFor(() -> StubRestChat.memberRoles(server.getStore(), 702).size() == 3);
        waitFor(() -> visible(chat.getView(), R.id.reject).size() == 1);
        visible(chat.getView(), R.id.reject).get(0).performClick();
        // Both requests must be closed afterwards, the approved one and the rejected one.
        waitFor(() -> !StubRestChat.hasOpenRequest(server.getStore(), 702, 302)
                && !StubRestChat.hasOpenRequest(server.getStore(), 702, 103));
        assertEquals(3, StubRestChat.memberRoles(server.getStore(), 702).size());
    }

    /** A teacher leaves a room from the chat list. */
    @Test
    public void teacherLeavesARoom() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatRoomOverviewFragment rooms = openChatTab(main);
        waitFor(() -> find(rooms.getView(), "Team Regenboog") != null);
        View row = find(rooms.getView(), "Team Regenboog");
        while (row.getId() != R.id.chatroom_item_container) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Leave is picked from the same long-click popup that offers hide in ChatJobsTest.
        popupClick(R.id.leave_room);
        waitFor(() -> !StubRestChat.memberRoles(server.getStore(), 703).contains(101L));
    }

    /** A long conversation loads its older messages when scrolled to its start. */
    @Test
    public void olderMessagesLoadOnScroll() throws Exception {
        server = StartApp.startServer();
        // 25 texts are seeded three days back, one minute apart, so Bericht 0 is the oldest and
        // needs scrolling to reach.
        for (int i = 0; i < 25; i++) {
            StubRestChat.addText(server.getStore(), 703, 102, "Bericht " + i + ".", DateTime.now().minusDays(3).plusMinutes(i));
        }
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatMessageOverviewFragment chat = openRoom(main, "Team Regenboog");
        waitFor(() -> find(chat.getView(), "Wie neemt de koffie mee") != null);
        RecyclerView recycler = chat.getView().findViewById(R.id.recycler);
        // Scrolls up on every poll. Each try moves the list toward its start, and a later try
        // scrolls into whatever older messages have arrived.
        waitFor(() -> {
            recycler.scrollBy(0, -5000);
            return find(chat.getView(), "Bericht 0.") != null;
        });
    }

    /** A parent opens a room with an unread message: the room is marked read on the server. */
    @Test
    public void openingARoomMarksItRead() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // Reads the stored read mark before opening; the poll then needs it to move more than
        // three days past that value.
        DateTime before = StubRestChat.readUntil(server.getStore(), 702, 301);
        ChatMessageOverviewFragment chat = openRoom(main, "Ouders groep 3");
        waitFor(() -> find(chat.getView(), "Ik kan rijden") != null);
        waitFor(() -> StubRestChat.readUntil(server.getStore(), 702, 301).isAfter(before.plusDays(3)));
    }

    /** The room's admin renames it from the room's menu; an empty title can't be saved there nor on the members screen. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void adminRenamesARoom() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatMessageOverviewFragment chat = openRoom(main, "Ouders groep 3");
        // The rename item opens an AlertDialog with the title in its body field.
        menuClick(chat, R.id.change_title);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.body)).setText("");
        // Clearing the field must disable the positive button; its enabled state is read directly
        // because clicking a disabled button would show nothing to check.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.body)).setText("Ouders groep 3B");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // roomWithTitle returns the id of the room with that title, which must still be 702.
        waitFor(() -> StubRestChat.roomWithTitle(server.getStore(), "Ouders groep 3B") == 702);

        // On the members screen an empty title can't be saved either.
        menuClick(chat, R.id.action_settings);
        ChatRoomMemberOverviewFragment members = (ChatRoomMemberOverviewFragment) waitForMaster(main, ChatRoomMemberOverviewFragment.class);
        // The title button on the members screen appears asynchronously, so the test polls for it.
        waitFor(() -> members.getView().findViewById(R.id.title_change_button) != null);
        members.getView().findViewById(R.id.title_change_button).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.body)).setText("");
        assertFalse(again.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** On the members screen a member silences the room's notifications. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void memberSilencesARoom() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatMessageOverviewFragment chat = openRoom(main, "Team Regenboog");
        menuClick(chat, R.id.action_settings);
        ChatRoomMemberOverviewFragment members = (ChatRoomMemberOverviewFragment) waitForMaster(main, ChatRoomMemberOverviewFragment.class);
        waitFor(() -> visible(members.getView(), R.id.mute_group_switch).size() == 1);
        // The room starts unmuted, so the later poll proves that the switch click changed it.
        assertFalse(StubRestChat.isMutedBy(server.getStore(), 703, 101));
        visible(members.getView(), R.id.mute_group_switch).get(0).performClick();
        waitFor(() -> StubRestChat.isMutedBy(server.getStore(), 703, 101));
    }

    /** A room opens in its own activity, as the main router starts it, and shows its messages. */
    @Test
    public void aRoomOpensInItsOwnActivity() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatMessageOverviewFragment chat = openRoom(main, "Pieter Bakker");
        // The room primer is read from the fragment's arguments under CONTEXT and passed to the
        // router, which starts a separate activity for a result.
        RChatRoomPrimer room = (RChatRoomPrimer) chat.getArguments().getSerializable("CONTEXT");
        ((ApplicationActivityRouter) main.getBaseActivityRouter()).onCreateNewChatMessage(chat, room);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // That activity is built by hand from the recorded intent and must load the same messages
        // on its own.
        SinglePaneActivity single = Robolectric.buildActivity(SinglePaneActivity.class, open).setup().get();
        ChatMessageOverviewFragment own = (ChatMessageOverviewFragment) waitForMaster(single, ChatMessageOverviewFragment.class);
        waitFor(() -> find(own.getView(), "Hij heeft zijn leesboek op school laten liggen.") != null);
    }

    /** A teacher picks a photo from the gallery and sends it: upload form, upload store, then the message. */
    @Test
    public void teacherSendsAPhotoInTheConversation() throws Exception {
        server = StartApp.startServer();
        // The photo is put in ComposeJobsTest's gallery provider, and external storage is mounted,
        // before sign-in so the app can read the photo when it is attached.
        ComposeJobsTest.Gallery.takePhoto("schrift.jpg");
        Robolectric.setupContentProvider(ComposeJobsTest.Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatMessageOverviewFragment chat = openRoom(main, "Pieter Bakker");
        waitFor(() -> find(chat.getView(), "Hij heeft zijn leesboek op school laten liggen.") != null);

        // The gallery screen hands back photo 7.
        chat.onActivityResult(104, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_THUMBS", new ArrayList<>(Collections.singletonList(7))));
        ((EditText) chat.getView().findViewById(R.id.chat_message)).setText("Zijn schrift.");
        chat.getView().findViewById(R.id.send_chat_button).performClick();
        // The poll waits for the message's entries, then checks its text and its first entry.
        waitFor(() -> !StubRestChat.lastEntries(server.getStore(), 701).isEmpty());
        assertEquals("Zijn schrift.", StubRestChat.lastText(server.getStore(), 701));
        // The first entry must be an RAttachmentFileEntry, and fetching its URL over HTTP must
        // answer 200, which shows the upload stored the file.
        String url = ((RAttachmentFileEntry) StubRestChat.lastEntries(server.getStore(), 701).get(0)).getUrl();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        waitFor(() -> find(chat.getView(), "Zijn schrift.") != null);
    }

    /** The shown views with this id, top to bottom. */
    private static List<View> visible(View view, int id) {
        // A pre-order walk adds a matching parent before its children, so the list follows layout
        // order. A hidden view hides its whole subtree, and when nothing matches an empty list is
        // returned, never null.
        List<View> found = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(visible(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }
}
