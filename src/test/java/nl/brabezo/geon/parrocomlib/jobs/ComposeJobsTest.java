/*
 * Robolectric tests of a teacher composing, editing, scheduling and deleting announcements against
 * a StubServer, plus helpers that other job tests reuse. compose runs a tap, builds the
 * SinglePaneActivity the main activity recorded, and waits for its AnnouncementFragment.
 * returnResult later hands that screen's result back by request code, which is the step that makes
 * the main activity send. The Gallery provider serves photo 7, and takePhoto must run first
 * because it sets the path that the provider returns. The server is started before and stopped
 * after every test.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;
import nl.brabezo.geon.parrocomlib.fragment.PrivacySettingsGroupFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.fragment.AnnounceScheduledOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.AnnouncementFragment;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import stubserver.StubRestAnnounce;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing and editing an announcement, and the scheduled ones. */
public class ComposeJobsTest extends AppTestBase {

    /**
     * The group's list shows this text once it has loaded, so the tests wait for it before
     * counting or tapping.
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

    /** Taps the teacher's way into the compose screen and shows it. */
    static SinglePaneActivity compose(ParroBaseActivity main, Runnable tap) throws Exception {
        // The tap must start the compose screen. peekNextStartedActivity reads the recorded intent
        // without removing it from the queue.
        tap.run();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // This check fails at once if the tap started any screen other than SinglePaneActivity.
        assertEquals(SinglePaneActivity.class.getName(), intent.getComponent().getClassName());
        SinglePaneActivity compose = Robolectric.buildActivity(SinglePaneActivity.class, intent).setup().get();
        StartApp.waitFor(() -> JobScreens.master(compose) instanceof AnnouncementFragment);
        return compose;
    }

    /** The compose screen is done: its result goes back to the group's list. */
    static void returnResult(ParroBaseActivity main, SinglePaneActivity compose) throws Exception {
        // Waiting for isFinishing makes sure the result code and data read below are final.
        StartApp.waitFor(compose::isFinishing);
        // By its own request code: Robolectric's receiveResult finds the code by the intent's
        // filter, which the gallery's SinglePaneActivity intent shares.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // onActivityResult is protected, so it is called by reflection. A failure inside it
        // arrives wrapped in an InvocationTargetException.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(main, request.requestCode, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
    }

    /** Toggles a group in the recipient choice and goes back to the compose screen. */
    private static void chooseRecipient(SinglePaneActivity compose, String group) throws Exception {
        // Tapping a group toggles it: the first call with the preselected group removes it, and a
        // second call adds it back.
        compose.findViewById(R.id.add_recipient_button).performClick();
        // "Groep 6" being listed is the sign that the recipient list has loaded before a group is
        // tapped.
        StartApp.waitFor(() -> JobScreens.master(compose) instanceof RecipientSelectFragment
                && JobScreens.texts(compose).contains("Groep 6"));
        JobScreens.tap(compose, group);
        JobScreens.tap(compose, "Klaar");
        StartApp.waitFor(() -> JobScreens.master(compose) instanceof AnnouncementFragment);
    }

    @Test
    public void teacherComposesAndEditsAnAnnouncement() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        JobScreens.waitAndTap(main, "Groep 3");
        StartApp.waitFor(() -> JobScreens.texts(main).contains(PHOTOS));
        // The list is counted after it has loaded, so get(before) below picks the announcement
        // this test sends.
        int before = StubRestAnnounce.announcements(server, 401).size();

        SinglePaneActivity compose = compose(main, () -> main.findViewById(R.id.add_announcement_button).performClick());
        // The group it came from is the recipient; an empty text is not sent.
        JobScreens.tap(compose, "Versturen");
        StartApp.waitFor(() -> JobScreens.texts(compose).contains("Schrijf een bericht of voeg een foto of bijlage toe."));
        assertEquals(before, StubRestAnnounce.announcements(server, 401).size());

        ((EditText) compose.findViewById(R.id.announcement_text)).setText("Vrijdag is er een studiedag.");
        // Without recipients it is not sent either; then the group is chosen again.
        chooseRecipient(compose, "Groep 3");
        JobScreens.tap(compose, "Versturen");
        StartApp.waitFor(() -> JobScreens.texts(compose).contains("Kies eerst aan wie je het bericht stuurt."));
        // Both groups are chosen from here on, so the announcement goes to 401 and 402.
        chooseRecipient(compose, "Groep 3");
        chooseRecipient(compose, "Groep 6");
        JobScreens.tap(compose, "Versturen");
        returnResult(main, compose);
        StartApp.waitFor(() -> JobScreens.texts(main).contains("Vrijdag is er een studiedag."));
        RAnnouncementEvent sent = StubRestAnnounce.announcements(server, 401).get(before);
        assertEquals("Vrijdag is er een studiedag.", sent.getContents());
        // Sent to Groep 6 as well: its parents have it too.
        assertTrue(JobScreens.serverCall(server, "GET", "event?dtype=event.RAnnouncementEventPrimer&group=402", false, null)
                .contains("Vrijdag is er een studiedag."));

        // Edit the sent announcement from its menu.
        assertTrue(JobScreens.item(main, "Vrijdag is er een studiedag.").performLongClick());
        // The menu tap can throw a checked exception, and Runnable cannot, so it is wrapped in an
        // AssertionError.
        SinglePaneActivity edit = compose(main, () -> {
            try {
                JobScreens.tapInPopup("Bewerken");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        EditText text = edit.findViewById(R.id.announcement_text);
        assertEquals("Vrijdag is er een studiedag.", text.getText().toString());
        text.setText("Vrijdag is er een studiedag: de school is dicht.");
        JobScreens.tap(edit, "Versturen");
        returnResult(main, edit);
        StartApp.waitFor(() -> JobScreens.texts(main).contains("Vrijdag is er een studiedag: de school is dicht."));
        // The edit is checked on the server by id: the new text is there, and getLastEditedAt is
        // set.
        assertEquals("Vrijdag is er een studiedag: de school is dicht.", JobScreens.announcement(server, 401, sent.self().getId()).getContents());
        assertNotNull(JobScreens.announcement(server, 401, sent.self().getId()).getLastEditedAt());
        // Groep 6's list has it, edited.
        main.onBackPressed();
        JobScreens.waitAndTap(main, "Groep 6");
        StartApp.waitFor(() -> JobScreens.texts(main).contains("Vrijdag is er een studiedag: de school is dicht."));
    }

    @Test
    public void teacherEditsAndDeletesAScheduledAnnouncement() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        JobScreens.waitAndTap(main, "Groep 3");
        StartApp.waitFor(() -> JobScreens.texts(main).contains(PHOTOS));
        // A scheduled announcement is not shown in the group's normal list.
        assertFalse(JobScreens.texts(main).contains("Vergeet de ouderavond niet!"));
        JobScreens.waitAndTap(main, "Ingeplande berichten: 1");
        StartApp.waitFor(() -> JobScreens.master(main) instanceof AnnounceScheduledOverviewFragment
                && JobScreens.texts(main).contains("Vergeet de ouderavond niet!"));
        assertTrue(MainScreenJobsTest.hidesRefreshArt(main));

        // Edit: the compose screen opens with the announcement and plans it again.
        SinglePaneActivity edit = compose(main, () -> {
            // edit_scheduled opens a dialog, and the first view showing "Bewerken" in the latest
            // dialog is clicked.
            main.findViewById(R.id.edit_scheduled).performClick();
            JobScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bewerken").get(0).performClick();
        });
        EditText text = edit.findViewById(R.id.announcement_text);
        assertEquals("Vergeet de ouderavond niet!", text.getText().toString());
        text.setText("Vergeet de ouderavond van donderdag niet!");
        JobScreens.tap(edit, "Inplannen");
        returnResult(main, edit);
        // The store's announcement 507 is polled until it holds the new text; its schedule date
        // must still lie in the future.
        StartApp.waitFor(() -> "Vergeet de ouderavond van donderdag niet!".equals(JobScreens.announcement(server, 401, 507).getContents()));
        assertTrue(JobScreens.announcement(server, 401, 507).getScheduleDate().isAfterNow());

        // Delete: it leaves the server and the list.
        StartApp.waitFor(() -> JobScreens.texts(main).contains("Vergeet de ouderavond van donderdag niet!"));
        main.findViewById(R.id.edit_scheduled).performClick();
        // The same dialog offers "Verwijderen"; afterwards the store has no announcement 507 and
        // the list shows its empty text.
        JobScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Verwijderen").get(0).performClick();
        StartApp.waitFor(() -> JobScreens.announcement(server, 401, 507) == null && JobScreens.texts(main).contains("Er zijn geen ingeplande berichten."));
    }

    /** The phone's photo library: photo 7 is a JPEG in the app's cache. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by takePhoto and shared with subclasses such as Photos; it stays null until
         * takePhoto runs.
         */
        static String photo;

        /** Makes photo 7: a small JPEG under the given name in the app's cache. */
        static void takePhoto(String name) throws IOException {
            // The file goes in the app's cache dir, so no storage permission is needed to write
            // it.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A blank 64 × 48 ARGB bitmap compressed as JPEG at quality 90 gives a small but
                // valid image file.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photo = file.getAbsolutePath();
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the system that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only a lookup whose first selection arg is "7" gets a row; null args or any other id
            // give an empty cursor. A one-column projection gets just the path, and any other gets
            // the id and then the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("7".equals(args == null ? null : args[0])) {
                cursor.addRow(projection.length == 1 ? new Object[] {photo} : new Object[] {7, photo});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports as a JPEG, whichever row it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads: inserts return null, and deletes and updates report
            // 0 rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void teacherSendsAPhotoAfterThePrivacyCheck() throws Exception {
        Gallery.takePhoto("excursie.jpg");
        // Registering Gallery under "media" routes the compose screen's photo lookups to it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        JobScreens.waitAndTap(main, "Groep 3");
        StartApp.waitFor(() -> JobScreens.texts(main).contains(PHOTOS));
        int before = StubRestAnnounce.announcements(server, 401).size();
        SinglePaneActivity compose = compose(main, () -> main.findViewById(R.id.add_announcement_button).performClick());
        ((EditText) compose.findViewById(R.id.announcement_text)).setText("Een foto van de excursie.");

        // The gallery screen picks photo 7.
        compose.findViewById(R.id.add_photo_button).performClick();
        Intent gallery = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(SinglePaneActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery screen's result is delivered without showing it, selecting photo 7 through
        // SELECTED_THUMBS.
        shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_THUMBS", new ArrayList<>(Collections.singletonList(7))));
        StartApp.waitFor(() -> compose.findViewById(R.id.privacy_button).getVisibility() == View.VISIBLE);

        // The privacy check shows the children of the group with their photo consent.
        compose.findViewById(R.id.privacy_button).performClick();
        StartApp.waitFor(() -> JobScreens.master(compose) instanceof PrivacySettingsGroupFragment);
        Spinner settings = compose.findViewById(R.id.setting_spinner);
        // The spinner is polled until its adapter has two entries, and then the second entry is
        // selected.
        StartApp.waitFor(() -> settings.getAdapter() != null && settings.getAdapter().getCount() == 2);
        settings.setSelection(1);
        RecyclerView children = compose.findViewById(R.id.privacy_recycler);
        // The children list is filled once its adapter has at least one item.
        StartApp.waitFor(() -> children.getAdapter() != null && children.getAdapter().getItemCount() > 0);
        // Back leaves the privacy fragment and returns to the compose fragment, which still holds
        // the photo.
        compose.onBackPressed();
        StartApp.waitFor(() -> JobScreens.master(compose) instanceof AnnouncementFragment);

        // Sent from the group's list: upload form, upload store, then the announcement.
        JobScreens.tap(compose, "Versturen");
        // Sending starts only when the result reaches the group's list, which then calls the
        // upload form, the upload store and the announcement in that order.
        returnResult(main, compose);
        StartApp.waitFor(() -> StubRestAnnounce.announcements(server, 401).size() == before + 1);
        RAnnouncementEvent sent = StubRestAnnounce.announcements(server, 401).get(before);
        assertEquals("Een foto van de excursie.", sent.getContents());
        String url = ((RAttachmentFileEntry) sent.getAttachments().get(0).getEntries().get(0)).getUrl();
        // A 200 from the attachment URL shows the uploaded file can be fetched.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        StartApp.waitFor(() -> JobScreens.texts(main).contains("Een foto van de excursie."));
    }
}
