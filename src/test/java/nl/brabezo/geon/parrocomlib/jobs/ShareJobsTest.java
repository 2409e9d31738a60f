package nl.brabezo.geon.parrocomlib.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ShareActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing photos from another app into a new announcement or a chat; a text share isn't offered to the app. */
public class ShareJobsTest extends AppTestBase {

    private StubServer server;

    /** The phone's media store, which hands the shared photo's id to the app. */
    public static class MediaStoreProvider extends ComposeJobsTest.Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers any query with a one-column cursor whose only row is the id parsed from the
            // URI's last segment: .../images/media/77 yields 77. A non-numeric last segment makes
            // Long.parseLong throw NumberFormatException.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{Long.parseLong(uri.getLastPathSegment())});
            return cursor;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the gallery app sends when the user shares one photo with the app. */
    private static ShareActivity share() {
        return share("content://media/external/images/media/77");
    }

    private static ShareActivity share(String photo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photo));
        // The intent names the share-target component the system would resolve, while Robolectric
        // builds ShareActivity directly from that intent.
        intent.setClassName(RuntimeEnvironment.getApplication(), "nl.brabezo.geon.parrocomlib.activity.ShareTarget");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static void clickText(View root, String text) {
        for (View view : views(root)) {
            // Only the first matching view that is shown is clicked; hidden copies of the same
            // text are skipped.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
                View clickable = view;
                // Climbs the parent chain to the nearest clickable view, such as a list row around
                // its label, and stops at the root if none is clickable.
                while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                clickable.performClick();
                return;
            }
        }
        // The failure message lists every text on screen, to show what was there instead.
        throw new AssertionError("No " + text + " in " + StartApp.texts(root));
    }

    private static List<View> views(View view) {
        // Depth-first, root first, so earlier views in the layout are matched before later ones.
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** The activity the share opens on top of the main screen, as the system gets it: parcelled. */
    private static Intent startedOnTop(ShareActivity activity) {
        List<String> started = new ArrayList<>();
        Intent top = null;
        // Drains the whole queue of started activities; if more than one single-pane intent was
        // started, the last one is kept.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
            if (SinglePaneActivity.class.getName().equals(intent.getComponent().getClassName())) {
                top = intent;
            }
        }
        // Both the main screen and the single-pane screen must have been started; on failure, the
        // message lists the class names that were started.
        assertTrue(started.toString(), started.contains(ParroBaseActivity.class.getName()) && top != null);
        Parcel parcel = Parcel.obtain();
        top.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        Intent parcelled = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return parcelled;
    }

    private static View launch(Intent intent, String expected) throws Exception {
        SinglePaneActivity activity = Robolectric.buildActivity(SinglePaneActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Matches a substring of any text, unlike the exact-entry contains checks used elsewhere.
        StartApp.waitFor(() -> StartApp.texts(decor).stream().anyMatch(t -> t.contains(expected)));
        return decor;
    }

    @Test
    public void teacherSharesAPhotoToAGroupAnnouncement() throws Exception {
        StartApp.signIn(server, StartApp.TEACHER);
        // The share sheet offers the app photos and videos, which the share carries, and no text.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tot morgen!");
        // No activity in the package resolves a text/plain share, so the share sheet does not
        // offer the app for text.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(text, 0).isEmpty());
        ShareActivity activity = share();
        View decor = activity.getWindow().getDecorView();
        StartApp.waitFor(() -> StartApp.texts(decor).contains("Groep 3"));
        clickText(decor, "Groep 3");
        activity.findViewById(R.id.action_button).performClick();
        // The share screen finishes once it has started the compose screen; waiting for this
        // ensures the started intents are queued.
        StartApp.waitFor(() -> activity.isFinishing());
        // A new announcement to the group, with the photo.
        List<String> compose = StartApp.texts(launch(startedOnTop(activity), "Nieuw bericht"));
        // "Groep 3 " must match a text entry exactly, trailing space included.
        assertTrue(compose.toString(), compose.contains("Groep 3 ") && compose.contains("Privacy van de foto's bekijken"));
    }

    @Test
    public void parentWithTwoAccountsPicksOneAndSharesAPhotoToAChat() throws Exception {
        StartApp.signIn(server, StartApp.PARENT);
        // A teacher account signed in before on this phone.
        Account teacher = new Account(StartApp.TEACHER, Constants.ACCOUNT_TYPE());
        // With a second account of the app's type present, the share first shows an account
        // chooser ("Kies een account").
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(teacher, null, null);
        PRole role = new PRole();
        role.setAccountName(teacher.name);
        role.setUserName("Anna de Vries");
        role.setSchoolName("Basisschool De Regenboog");
        role.setIdentityType(RIdentityType.TEACHER);
        role.setRoleId(101L);
        ((ParroApplication) RuntimeEnvironment.getApplication()).getDaoSession().getPRoleDao().insert(role);

        ShareActivity activity = share();
        View decor = activity.getWindow().getDecorView();
        StartApp.waitFor(() -> StartApp.texts(decor).contains("Kies een account"));
        clickText(decor, "Pieter Bakker");
        // Choosing the account named "Pieter Bakker" must lead to that account's chat list, which
        // contains "Ouders groep 3".
        StartApp.waitFor(() -> StartApp.texts(decor).contains("Ouders groep 3"));
        clickText(decor, "Ouders groep 3");
        StartApp.waitFor(() -> activity.isFinishing());
        // The conversation opens, with the photo to send.
        launch(startedOnTop(activity), "Ik kan rijden, vier plaatsen.");
    }

    @Test
    public void parentSharesAPhotoThatIsNotOnThePhoneToAChat() throws Exception {
        StartApp.signIn(server, StartApp.PARENT);
        // A photo of an online album: the phone's media store doesn't have it.
        ShareActivity activity = share("content://nl.example.album/photo/5");
        View decor = activity.getWindow().getDecorView();
        StartApp.waitFor(() -> StartApp.texts(decor).contains("Ouders groep 3"));
        clickText(decor, "Ouders groep 3");
        StartApp.waitFor(() -> activity.isFinishing());
        // The conversation still opens.
        launch(startedOnTop(activity), "Ik kan rijden, vier plaatsen.");
    }
}
