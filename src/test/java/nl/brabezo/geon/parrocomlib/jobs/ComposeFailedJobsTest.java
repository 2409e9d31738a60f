/*
 * One Robolectric test of the retry path for an announcement whose photo upload fails. The teacher
 * composes an announcement with a photo, the store's uploadLimit is lowered to 100 bytes before
 * sending, and the test checks that the failed bar shows and nothing is added. The limit is then
 * raised, the bar opens a filled-in compose screen, and the resend adds the announcement with a
 * fetchable photo URL. The compose, returnResult and Gallery helpers come from ComposeJobsTest,
 * and the server is started before and stopped after the test.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import stubserver.StubRestAnnounce;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An announcement whose photo the upload store refused is edited from the failed bar and sent again. */
public class ComposeFailedJobsTest extends AppTestBase {

    /**
     * The same text is typed in and then checked in the reopened screen, in the stored
     * announcement and in the group's list.
     */
    private static final String TEXT = "Een foto van het schoolplein.";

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
    public void refusedPhotoUploadIsEditedAndSentAgain() throws Exception {
        ComposeJobsTest.Gallery.takePhoto("plein.jpg");
        Robolectric.setupContentProvider(ComposeJobsTest.Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        JobScreens.waitAndTap(main, "Groep 3");
        StartApp.waitFor(() -> main.findViewById(R.id.add_announcement_button) != null);
        // The count is taken before sending; the refused send must leave it unchanged, and the
        // resend must raise it by exactly one.
        int before = StubRestAnnounce.announcements(server, 401).size();
        SinglePaneActivity compose = ComposeJobsTest.compose(main, () -> main.findViewById(R.id.add_announcement_button).performClick());
        ((EditText) compose.findViewById(R.id.announcement_text)).setText(TEXT);
        compose.findViewById(R.id.add_photo_button).performClick();
        // The gallery screen is never shown. Its recorded intent is answered directly with
        // SELECTED_THUMBS [7], the id the Gallery provider answers.
        Intent gallery = shadowOf(compose).getNextStartedActivityForResult().intent;
        shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_THUMBS", new ArrayList<>(Collections.singletonList(7))));
        // The privacy button showing is the sign that the photo was attached.
        StartApp.waitFor(() -> compose.findViewById(R.id.privacy_button).getVisibility() == View.VISIBLE);

        // The store's forms now allow files of at most 100 bytes: the photo is refused.
        server.getStore().uploadLimit = 100;
        JobScreens.tap(compose, "Versturen");
        // Without this step the main activity never gets the compose result, so no upload starts.
        ComposeJobsTest.returnResult(main, compose);
        View failed = main.findViewById(R.id.failed_upload_bar);
        StartApp.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // Once the bar shows, the refused photo has kept the announcement itself off the server.
        assertEquals(before, StubRestAnnounce.announcements(server, 401).size());

        // Edit reopens the compose screen with its text, recipient and photo; sent again, it goes through.
        server.getStore().uploadLimit = 100L * 1024 * 1024;
        // Tapping the failed bar takes the place of the add button as the way into the compose
        // screen.
        SinglePaneActivity again = ComposeJobsTest.compose(main, failed::performClick);
        // The recipients text is trimmed before the comparison, so surrounding whitespace around
        // "Groep 3" does not matter.
        assertEquals("Groep 3", ((TextView) again.findViewById(R.id.recipients)).getText().toString().trim());
        assertEquals(TEXT, ((EditText) again.findViewById(R.id.announcement_text)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.privacy_button).getVisibility());
        JobScreens.tap(again, "Versturen");
        ComposeJobsTest.returnResult(main, again);
        StartApp.waitFor(() -> StubRestAnnounce.announcements(server, 401).size() == before + 1);
        // get(before) assumes the new announcement is appended after those that were already
        // there.
        RAnnouncementEvent sent = StubRestAnnounce.announcements(server, 401).get(before);
        assertEquals(TEXT, sent.getContents());
        String url = ((RAttachmentFileEntry) sent.getAttachments().get(0).getEntries().get(0)).getUrl();
        // A 200 response from the attachment URL shows that the upload store now holds the file.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        StartApp.waitFor(() -> JobScreens.texts(main).contains(TEXT));
    }
}
