/*
 * Tests a group's announcements end to end against a stub server, once as a parent and once as a
 * teacher. The parent test seeds three attachments on announcement 503, signs in and opens the
 * group. It then checks each action by polling the server's recorded state: read marks, like and
 * unlike, and the download. The gallery and video launches are checked through the intents
 * Robolectric records, without running those activities. The teacher test sends a reminder from
 * the long-press menu and opens the read receipts. From there it starts a chat with a parent and
 * confirms it through the server's room count.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.GalleryActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.VideoActivity;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentsReadOverviewFragment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import stubserver.StubRestAnnounce;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's announcements: read, like, attachments, remind, read receipts. */
public class AnnouncementJobsTest extends AppTestBase {

    /**
     * The seeded announcement's text. Both tests find its list row by this text.
     */
    private static final String PHOTOS = "De foto's van de excursie staan online.";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void parentReadsLikesAndOpensAttachments() throws Exception {
        // Attachments are added before sign-in so the first load of the feed already shows them;
        // the wait below relies on seeing route.pdf without a refresh.
        StubRestAnnounce.attach(server, 503, RAttachmentType.IMAGE, "excursie.jpg", new byte[] {1, 2, 3});
        StubRestAnnounce.attach(server, 503, RAttachmentType.VIDEO, "excursie.mp4", new byte[] {4, 5, 6});
        StubRestAnnounce.attach(server, 503, RAttachmentType.DOCUMENT, "route.pdf", "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        JobScreens.waitAndTap(main, "Groep 3");
        StartApp.waitFor(() -> JobScreens.texts(main).contains(PHOTOS) && JobScreens.texts(main).contains("route.pdf"));

        // What was on screen is read on the server.
        StartApp.waitFor(() -> StubRestAnnounce.has(server, "read", 301, 503));

        // Like, then unlike.
        View photos = JobScreens.item(main, PHOTOS);
        // The like button's label carries its state: an empty heart when the post is not liked, a
        // full heart once it is. The second lookup therefore finds the button by its liked label.
        JobScreens.find(photos, "♡ Leuk").get(0).performClick();
        StartApp.waitFor(() -> StubRestAnnounce.has(server, "liked", 301, 503));
        // The row is looked up again, so the click goes to the row as it is bound after the like.
        JobScreens.find(JobScreens.item(main, PHOTOS), "♥ Leuk").get(0).performClick();
        StartApp.waitFor(() -> !StubRestAnnounce.has(server, "liked", 301, 503));

        // The photo opens the gallery, the video the player, the document is downloaded.
        photos = JobScreens.item(main, PHOTOS);
        photos.findViewById(nl.brabezo.geon.parrocomlib.R.id.announcement_image).performClick();
        // getNextStartedActivity takes the next recorded start intent off the shadow's queue
        // without launching it. Each check below consumes one start.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets one photo, matching the single image attachment.
        assertEquals(1, ((java.util.List<?>) gallery.getSerializableExtra("photo_uris")).size());
        JobScreens.tap(main, "Video bekijken");
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_uri").endsWith("excursie.mp4"));
        JobScreens.tap(main, "route.pdf");
        // The document is not opened in the app. The check is that the stub served a download
        // whose key ends with the file name.
        StartApp.waitFor(() -> StubRestAnnounce.downloads(server).stream().anyMatch(key -> key.endsWith("route.pdf")));
    }

    @Test
    public void teacherRemindsAndChatsWithAParentFromTheReadReceipts() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        JobScreens.waitAndTap(main, "Groep 3");
        StartApp.waitFor(() -> JobScreens.texts(main).contains(PHOTOS));

        // Remind the parents from the announcement's menu.
        assertTrue(JobScreens.item(main, PHOTOS).performLongClick());
        JobScreens.tapInPopup("Herinnering sturen");
        // The server shows the reminder as a non-null repeated-from date on the announcement.
        StartApp.waitFor(() -> JobScreens.announcement(server, 401, 503).getRepeatedFromDate() != null);

        // Who read it: one of the two parents; a chat with the parent of one child starts from there.
        TextView readCount = JobScreens.item(main, PHOTOS).findViewById(nl.brabezo.geon.parrocomlib.R.id.read_count);
        // At this point the read counter shows zero of two.
        assertEquals("0 van 2 gelezen", readCount.getText().toString());
        readCount.performClick();
        StartApp.waitFor(() -> JobScreens.master(main) instanceof ParentsReadOverviewFragment
                && JobScreens.texts(main).contains("Daan Bakker") && JobScreens.texts(main).contains("Lotte Visser"));
        JobScreens.tap(main, "Daan Bakker");
        // Tapping a parent asks for confirmation in an AlertDialog, and its positive button starts
        // the chat.
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> JobScreens.master(main) instanceof ChatMessageOverviewFragment);
        // The new chat is checked on the server: the stub then reports four rooms for 101.
        assertEquals(4, StubRestAnnounce.rooms(server, 101));
    }

}
