/*
 * Robolectric tests that drive the parent's side of the chat screens against a StubServer and then
 * check the rooms the server's store holds. Each test signs in as PARENT and calls startChat,
 * which taps the chat tab's add button, builds the start-chat SinglePaneActivity from the intent
 * the main activity recorded, and taps the first choice. The test then works through the member,
 * guardian or option fragment that follows. Start.finish hands the start activity's result back to
 * the main activity, and the test polls the store for a room whose member set matches roles(...).
 * The photo test instead opens an existing room and reads the library through the Photos provider.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Set;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatGuardianGroupOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatMemberFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentStartChatSingleOptionFragment;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.ChatFamilyExistsPopup;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import stubserver.StubRestChat;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.click;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.find;
import static nl.brabezo.geon.parrocomlib.jobs.ChatJobsTest.waitForMaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's side of starting a chat and the conversation's photo sheet, against the stand-in server. */
public class ChatParentJobsTest extends AppTestBase {

    /**
     * Every test assigns this as its first step; the null check in stopServer keeps the teardown
     * from throwing when that start failed.
     */
    private StubServer server;

    /**
     * JUnit runs this after every test, whether it passed or failed, so no test leaves its server
     * running.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A parent picks the school, then one of its teachers: a private room with that teacher is made and opened. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void parentStartsAChatWithASchoolsTeacher() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // Picking the school entry leads straight to the member fragment; there is no option
        // screen on this path.
        Start start = startChat(main, "Schoolmedewerker");
        Fragment teachers = waitForMaster(start.single, ParentStartChatMemberFragment.class);
        // When the fragment first appears the teacher's row may not be shown yet, so the test
        // polls until find returns it.
        waitFor(() -> find(teachers.getView(), "Bram Jansen") != null);
        click(find(teachers.getView(), "Bram Jansen"));
        // The room is only made once the result reaches the chat tab, so the store is checked
        // after finish and not after the click.
        start.finish(main);
        // The test polls until exactly one room has this member set; a second matching room would
        // keep the size at 2 and fail the wait.
        waitFor(() -> StubRestChat.roomsWithMembers(server.getStore(), roles(301, 102)).size() == 1);
        long room = StubRestChat.roomsWithMembers(server.getStore(), roles(301, 102)).get(0);
        assertEquals(RChatRoomType.SINGLE, StubRestChat.room(server.getStore(), room).getType());
    }

    /** About a child, a parent picks one of its teachers; on the option screen the private conversation is chosen. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void parentChoosesAPrivateChatAboutAChild() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // Picking a child also leads to the member fragment, but its action button leads on to the
        // option screen rather than straight back.
        Start start = startChat(main, "Emma Bakker");
        Fragment members = waitForMaster(start.single, ParentStartChatMemberFragment.class);
        waitFor(() -> find(members.getView(), "Bram Jansen") != null);
        // Only the parent self is checked: no chat starts before a teacher is picked.
        assertFalse(ChatJobsTest.actionButton(members).isEnabled());
        click(find(members.getView(), "Bram Jansen"));
        assertTrue(ChatJobsTest.actionButton(members).isEnabled());
        ChatJobsTest.actionButton(members).performClick();
        // This fragment only appears after the enabled action button is clicked.
        Fragment option = waitForMaster(start.single, ParentStartChatSingleOptionFragment.class);
        waitFor(() -> find(option.getView(), "Bram Jansen") != null);
        // Tapping option_single_container chooses the private conversation; the end check then
        // expects the same two-member set as the school path.
        option.getView().findViewById(R.id.option_single_container).performClick();
        start.finish(main);
        waitFor(() -> StubRestChat.roomsWithMembers(server.getStore(), roles(301, 102)).size() == 1);
    }

    /**
     * A parent picks a group of a child, then another child's parent: a private room with that parent is made.
     * With Daan's parents open first, Lotte below him opens too and Daan stays open.
     */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void parentStartsAChatWithAnotherFamily() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // Picking a group leads to the guardian overview, where each child's row expands to show
        // its parents.
        Start start = startChat(main, "Groep 3");
        Fragment guardians = waitForMaster(start.single, ParentStartChatGuardianGroupOverviewFragment.class);
        waitFor(() -> find(guardians.getView(), "Daan Bakker") != null);
        // Tapping a child expands its parents, and the wait on "Pieter Bakker" confirms that
        // Daan's row is open before Lotte is tapped.
        click(find(guardians.getView(), "Daan Bakker"));
        waitFor(() -> find(guardians.getView(), "Pieter Bakker") != null);
        click(find(guardians.getView(), "Lotte Visser"));
        // Running the main looper's queued work lays out Lotte's expansion, so the two assertions
        // below can check it at once without polling.
        ShadowLooper.idleMainLooper();
        assertTrue(find(guardians.getView(), "Sanne Visser") != null);
        assertTrue(find(guardians.getView(), "Pieter Bakker") != null);
        click(find(guardians.getView(), "Sanne Visser"));
        start.finish(main);
        // The expected set holds 301 and 302 because a parent, not a teacher, was picked.
        waitFor(() -> StubRestChat.roomsWithMembers(server.getStore(), roles(301, 302)).size() == 1);
    }

    /** A parent starts a family chat about a child with its two teachers; asked again, the app offers that room instead of a second one. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void parentIsOfferedTheExistingFamilyRoom() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // Both rounds make the same picks: round 0 creates the family room, and round 1 must be
        // offered that room instead of creating a second one.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                // Backing out of the room that round 0 opened returns to the chat tab, so
                // startChat can find its add button again.
                main.onBackPressed();
                ShadowLooper.idleMainLooper();
            }
            Start start = startChat(main, "Emma Bakker");
            Fragment members = waitForMaster(start.single, ParentStartChatMemberFragment.class);
            waitFor(() -> find(members.getView(), "Bram Jansen") != null);
            // Picking two teachers makes the member set {301, 101, 102}, which leads to a family
            // room rather than a single one.
            click(find(members.getView(), "Anna de Vries"));
            click(find(members.getView(), "Bram Jansen"));
            ChatJobsTest.actionButton(members).performClick();
            if (round == 1) {
                ShadowLooper.idleMainLooper();
                // The popup only shows in round 1, once the room exists; tapping popup_save
                // accepts the offered room.
                waitFor(() -> popup(start.single) != null);
                popup(start.single).getDialog().findViewById(R.id.popup_save).performClick();
            }
            start.finish(main);
            // After both rounds the count must still be exactly 1, so a duplicate made in round 1
            // would stall this wait.
            waitFor(() -> StubRestChat.roomsWithMembers(server.getStore(), roles(301, 101, 102)).size() == 1);
        }
        long room = StubRestChat.roomsWithMembers(server.getStore(), roles(301, 101, 102)).get(0);
        assertEquals(RChatRoomType.FAMILY, StubRestChat.room(server.getStore(), room).getType());
        // The opened fragment's "CONTEXT" argument holds the room's RChatRoomPrimer; its id
        // matching the stored room shows that the existing room was opened.
        RChatRoomPrimer open = (RChatRoomPrimer) JobScreens.master(main).getArguments().getSerializable("CONTEXT");
        assertEquals(room, (long) open.self().getId());
    }

    /** A parent opens the photo sheet from the conversation's photo button, picks a photo there and sends it. */
    @Test
    public void parentSendsAPhotoPickedInThePhotoSheet() throws Exception {
        // takePhoto writes the JPEG and sets Gallery.photo, which the Photos provider returns in
        // its rows. The storage state and the permission are the conditions the photo sheet runs
        // under in this test.
        server = StartApp.startServer();
        ComposeJobsTest.Gallery.takePhoto("tekening.jpg");
        Robolectric.setupContentProvider(Photos.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        // openRoom from ChatJobsTest opens the room with Anna de Vries, and the next line waits
        // until one of its existing messages is shown.
        ChatMessageOverviewFragment chat = ChatJobsTest.openRoom(main, "Anna de Vries");
        waitFor(() -> find(chat.getView(), "Hij heeft zijn leesboek op school laten liggen.") != null);

        chat.getView().findViewById(R.id.photo_button).performClick();
        ShadowLooper.idleMainLooper();
        // A single idle after the click is enough for the sheet to reach STATE_EXPANDED; the
        // assertion does not poll.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(chat.getView().findViewById(R.id.bottom_sheet)).getState());
        View sheet = chat.getView().findViewById(R.id.photo_picker);
        RecyclerView strip = sheet.findViewById(R.id.thumbnail_recycler);
        waitFor(() -> {
            // Each poll scrolls the strip 300 pixels further and checks whether a thumb cell is
            // bound yet; the loop ends at the first one found.
            strip.scrollBy(300, 0);
            return sheet.findViewById(R.id.thumb) != null;
        });
        // A tap at the cell's very corner picks the photo as well as one on its middle.
        View cell = (View) sheet.findViewById(R.id.thumb).getParent();
        // The down event at time 0 and the up event at time 10 fall on the same point, (1, 1) in
        // the cell's coordinates, so the pair forms one short tap at the corner.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        ((EditText) chat.getView().findViewById(R.id.chat_message)).setText("Zijn tekening.");
        chat.getView().findViewById(R.id.send_chat_button).performClick();
        // The test polls room 701's entries until something is stored, then checks that the last
        // text is the one typed into chat_message.
        waitFor(() -> !StubRestChat.lastEntries(server.getStore(), 701).isEmpty());
        assertEquals("Zijn tekening.", StubRestChat.lastText(server.getStore(), 701));
    }

    /** The photo library as the photo sheet lists it: photo 7 among the images, no videos. */
    public static class Photos extends ComposeJobsTest.Gallery {
        /**
         * Queries with selection args, or on a URI without "images" in it, go to Gallery.query,
         * which answers the lookup for id 7. The plain image listing returns a single row of three
         * values, so the projection must have three columns or MatrixCursor.addRow throws
         * IllegalArgumentException.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (args != null || !uri.toString().contains("images")) {
                return super.query(uri, projection, selection, args, sort);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {7, ComposeJobsTest.Gallery.photo, 0});
            return cursor;
        }
    }

    // ------------------------------------------------------------------------------- helpers

    /** The start-chat activity the chat tab opened, after tapping the child, group or school shown. */
    private static Start startChat(ParroBaseActivity main, String pick) throws Exception {
        // The main activity starts the start-chat screen for a result; Robolectric records that
        // request instead of launching the screen.
        ChatJobsTest.openChatTab(main).getView().findViewById(R.id.add_chatroom_button).performClick();
        Start start = new Start();
        // This takes the recorded request off the queue; its intent is kept so that finish can
        // match the result to it.
        start.intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the fragments can be waited on straight away.
        start.single = Robolectric.buildActivity(SinglePaneActivity.class, start.intent).setup().get();
        Fragment first = waitForMaster(start.single, ParentStartChatFragment.class);
        waitFor(() -> find(first.getView(), pick) != null);
        click(find(first.getView(), pick));
        return start;
    }

    /**
     * Start carries the recorded intent and the built activity from startChat to finish; finish
     * needs both to deliver the result.
     */
    private static final class Start {
        Intent intent;
        SinglePaneActivity single;

        /** The room goes back to the chat tab, which makes it when new and opens it. */
        void finish(ParroBaseActivity main) throws InterruptedException {
            // The idle runs the work that the last click posted, which is what lets the start
            // activity finish.
            ShadowLooper.idleMainLooper();
            waitFor(single::isFinishing);
            // The main screen was covered: paused while the start activity showed, resumed with its result.
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
            // receiveResult matches this intent to the recorded request and passes the start
            // activity's result code and data to the main activity.
            shadowOf(main).receiveResult(intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
            // performResume is called with false and "result" as its two arguments, mirroring the
            // pause above, so the main activity handles the result between a pause and a resume.
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "result"));
            // The wait ends once the main screen's master fragment is the opened conversation.
            waitFor(() -> JobScreens.master(main) instanceof ChatMessageOverviewFragment);
        }
    }

    /**
     * Returns the first ChatFamilyExistsPopup whose dialog already exists, or null. The dialog
     * check keeps the caller's getDialog().findViewById from running before the dialog is made.
     */
    private static ChatFamilyExistsPopup popup(SinglePaneActivity single) {
        for (Fragment f : single.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFamilyExistsPopup && ((ChatFamilyExistsPopup) f).getDialog() != null) {
                return (ChatFamilyExistsPopup) f;
            }
        }
        return null;
    }

    /**
     * Builds a set from the given ids, so their order does not matter and a repeated id counts
     * once.
     */
    private static Set<Long> roles(long... roles) {
        Set<Long> set = new HashSet<>();
        for (long role : roles) {
            set.add(role);
        }
        return set;
    }
}
