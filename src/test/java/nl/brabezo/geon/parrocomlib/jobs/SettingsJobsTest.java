/*
 * Exercises the settings tab and what it opens: each test signs in through settings or settingsOn,
 * which start a StubServer, sign in and select the settings tab, then taps rows and checks the
 * outcome through StubRestSettings, which reads the server's stored state. Screens the app opens
 * with a router are followed into a SinglePaneActivity by follow, links in styled text are tapped
 * by clickLink, and date, hour and image flows are driven by taking the app's started intents and
 * dialog fragments and answering them. The server field is shared with stopServer, which stops
 * whatever the test started; the do-not-disturb helpers day, drag and save act on the
 * DndComponent's child views and wait for the server's answer before the assertions read the
 * stored hours.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.DatePickerDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.content.Intent;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.FullscreenActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.component.DndComponent;
import nl.brabezo.geon.parrocomlib.fragment.ImageSourceSelectDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountDeactivateBottomSheetFragement;
import nl.brabezo.geon.parrocomlib.fragment.MyAccountPrivacyBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.SettingsFragment;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.identity.RDigestSetting;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSettingState;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zendesk.sdk.support.SupportActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import stubserver.StubRestSettings;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab and the screens it opens, against the stand-in server. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Key under which StubRestSettings keeps the teacher's unread counts and do-not-disturb hours.
     */
    private static final long TEACHER_ROLE = 101L;
    /**
     * Key under which StubRestSettings keeps the school's privacy centre setting and pricing plan.
     */
    private static final long SCHOOL = 1L;

    private StubServer server;
    private StubRestSettings state;

    /**
     * server stays null when a test fails before it starts one, hence the check.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Signs the user in and opens the settings tab. */
    private ParroBaseActivity settings(String user) throws Exception {
        // Every call starts its own server and binds state to it, so tests never share stored
        // settings.
        server = StartApp.startServer();
        state = StubRestSettings.of(server);
        return settingsOn(server, user);
    }

    /**
     * Split from settings so a test can change the server's state before signing in, as the pilot
     * test does.
     */
    private ParroBaseActivity settingsOn(StubServer server, String user) throws Exception {
        this.server = server;
        ParroBaseActivity activity = StartApp.signIn(server, user);
        Fragment main = master(activity);
        TabLayout tabs = main.getView().findViewById(R.id.tablayout);
        // The settings tab is the fourth tab (index 3); selecting it swaps the inner fragment,
        // which happens asynchronously, so the method waits for a SettingsFragment there.
        tabs.getTabAt(3).select();
        StartApp.waitFor(() -> main.getChildFragmentManager().findFragmentById(R.id.inner_fragment) instanceof SettingsFragment);
        return activity;
    }

    private static Fragment master(ParroBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    private static List<String> texts(ParroBaseActivity activity) {
        return StartApp.texts(activity.getWindow().getDecorView());
    }

    /** The activity the app started with a router, as the system would start it. */
    private static ParroBaseActivity follow(ParroBaseActivity from) throws Exception {
        // Robolectric records the started activity instead of launching it; the test asserts it is
        // a SinglePaneActivity and builds that activity from the same Intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SinglePaneActivity.class.getName(), intent.getComponent().getClassName());
        ParroBaseActivity activity = Robolectric.buildActivity(SinglePaneActivity.class, intent).setup().get();
        // The routed screen is added to master_container after setup, so the method waits for that
        // fragment.
        StartApp.waitFor(() -> master(activity) != null);
        return activity;
    }

    /** Taps the link in the text, as LinkMovementMethod does. */
    private static void clickLink(TextView view) {
        // The text must be Spanned, or the cast fails, and must hold at least one ClickableSpan;
        // only the first span is tapped.
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        // The click posts its work to the main looper, which is run here so the next started
        // activity is already recorded.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void teacherMarksEverythingReadAndFindsHelp() throws Exception {
        ParroBaseActivity activity = settings(StartApp.TEACHER);
        // Each section header stands right above its own first row.
        int[][] sections = {{R.id.settings_header_new, R.id.settings_yearbook_container}, {R.id.settings_header1, R.id.settings_profile_container},
                {R.id.settings_header3, R.id.privacy_settings_container}, {R.id.settings_header2, R.id.settings_gettingstarted_container}};
        for (int[] section : sections) {
            View header = activity.findViewById(section[0]);
            ViewGroup list = (ViewGroup) header.getParent();
            assertEquals(list.indexOfChild(header) + 1, list.indexOfChild(activity.findViewById(section[1])));
        }
        // Checked first so that reaching zero below shows the tap had an effect.
        assertTrue(state.unreadTotal(TEACHER_ROLE) > 0);
        activity.findViewById(R.id.settings_markread_container).performClick();
        StartApp.waitFor(() -> state.unreadTotal(TEACHER_ROLE) == 0);

        activity.findViewById(R.id.settings_gettingstarted_container).performClick();
        // The getting-started row opens a URL through ACTION_VIEW, while support opens its own
        // activity.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());

        activity.findViewById(R.id.settings_support_container).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
    }

    /**
     * Each child of the DndComponent is one day, from Monday at index 0 to Sunday at index 6;
     * within a day, child 0 is the tap target that turns the day on and child 1 the bar with the
     * two time pins.
     */
    private static ViewGroup day(ParroBaseActivity activity, int index) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.dnd_component)).getChildAt(index);
    }

    /**
     * A day counts as reachable when it has a start time; with hours set on all seven days this
     * returns 7.
     */
    private static long reachableDays(RDoNotDisturbPrimer hours) {
        return Stream.of(hours.getMondayStart(), hours.getTuesdayStart(), hours.getWednesdayStart(), hours.getThursdayStart(),
                hours.getFridayStart(), hours.getSaturdayStart(), hours.getSundayStart()).filter(Objects::nonNull).count();
    }

    /** Drags the pin nearest to fromX on the day's bar to toX. */
    private static void drag(ParroBaseActivity activity, int day, float fromX, float toX) {
        // The touch is sent at half the bar's height, so only the x position chooses the pin and
        // its new time.
        View bar = day(activity, day).getChildAt(1);
        float y = bar.getHeight() / 2f;
        // Down, move and up at increasing event times make a complete drag; without the up event
        // the drag would not end and nothing would be saved.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Changes the hours on the screen and waits until the app has the server's answer. */
    private static void save(ParroBaseActivity activity, Runnable change) throws InterruptedException {
        DndComponent dnd = activity.findViewById(R.id.dnd_component);
        // The comparison below is by reference: the wait ends once the component holds a different
        // primer object, not one with different values.
        RDoNotDisturbPrimer before = dnd.getDoNotDisturbPrimer();
        change.run();
        // If the change produces no new primer, the wait does not end and the test fails there.
        StartApp.waitFor(() -> dnd.getDoNotDisturbPrimer() != before);
    }

    @Test
    public void teacherSetsSilentHoursAndDigestTime() throws Exception {
        ParroBaseActivity activity = settings(StartApp.TEACHER);
        activity.findViewById(R.id.settings_silentmode_container).performClick();
        StartApp.waitFor(() -> activity.findViewById(R.id.dnd_component) != null
                && activity.findViewById(R.id.dnd_component).getVisibility() == View.VISIBLE);
        // Reachable on Monday from 08:00 to 17:00, then from midnight.
        save(activity, () -> day(activity, 0).getChildAt(0).performClick());
        assertEquals(new LocalTime(8, 0), state.doNotDisturb(TEACHER_ROLE).getMondayStart());
        assertEquals(new LocalTime(17, 0), state.doNotDisturb(TEACHER_ROLE).getMondayEnd());
        View monday = day(activity, 0).getChildAt(1);
        // On a bar that spans 24 hours, a third of its width is 08:00, where the start pin sits;
        // dragging it to x = 0 moves the start to 00:00.
        save(activity, () -> drag(activity, 0, monday.getWidth() / 3f, 0));
        assertEquals(new LocalTime(0, 0), state.doNotDisturb(TEACHER_ROLE).getMondayStart());
        // Reachable all Monday, other days 08:00-17:00: still silent then, so the hours stay.
        for (int i = 1; i < 7; i++) {
            int index = i;
            // index is copied because the lambda can only capture an effectively final variable,
            // which i is not.
            save(activity, () -> day(activity, index).getChildAt(0).performClick());
        }
        assertEquals(7, reachableDays(state.doNotDisturb(TEACHER_ROLE)));
        // 0.7 of the width is about 16:48, nearest the 17:00 end pin; dragging it to the full
        // width makes Monday reachable to midnight.
        save(activity, () -> drag(activity, 0, monday.getWidth() * 0.7f, monday.getWidth()));
        assertEquals(new LocalTime(8, 0), state.doNotDisturb(TEACHER_ROLE).getTuesdayStart());

        // A daily digest at seven.
        activity.findViewById(R.id.select_daily).performClick();
        StartApp.waitFor(() -> state.digest(StartApp.TEACHER) == RDigestSetting.DAILY);
        activity.findViewById(R.id.daily_time).performClick();
        ShadowLooper.idleMainLooper();
        // The hour picker is shown under the fragment tag "datePicker", the same tag pickDate uses
        // for its date dialog.
        Dialog picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(7);
        // The number picker only holds the choice; tapping plan_button sends it, and the screen
        // then shows the hour as 07:00.
        picker.findViewById(R.id.plan_button).performClick();
        StartApp.waitFor(() -> Integer.valueOf(7).equals(state.digestHour(StartApp.TEACHER)));
        assertTrue(texts(activity).contains("07:00"));
    }

    @Test
    public void parentChangesAvatarFromTheGallery() throws Exception {
        // Nothing changes before the upload, so the avatar is stored.
        changeAvatar(() -> { });
        StartApp.waitFor(() -> state.avatarId(StartApp.PARENT) != null);
    }

    @Test
    public void parentIsToldWhenTheAvatarUploadIsRefused() throws Exception {
        // The store's forms allow files of at most 100 bytes: the picture is refused, the spinner goes and the parent is told.
        ParroBaseActivity activity = changeAvatar(() -> server.getStore().uploadLimit = 100);
        StartApp.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE
                && texts(activity).contains("Er ging iets mis. Probeer het opnieuw."));
        // The refused upload leaves the stored avatar unset, so the app sent nothing that was
        // kept.
        assertNull(state.avatarId(StartApp.PARENT));
    }

    /**
     * A parent picks a picture from the gallery for the avatar; the crop screen returns its copy,
     * which is handed back to the app after beforeUpload has run.
     */
    private ParroBaseActivity changeAvatar(Runnable beforeUpload) throws Exception {
        // External storage is reported as mounted before the avatar flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParroBaseActivity activity = settings(StartApp.PARENT);
        activity.findViewById(R.id.settings_profile_container).performClick();
        StartApp.waitFor(() -> activity.findViewById(R.id.camera) != null);
        activity.findViewById(R.id.camera).performClick();
        ShadowLooper.idleMainLooper();
        // get() throws if the image source dialog is not among the fragments.
        DialogFragment source = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImageSourceSelectDialogFragment).findFirst().get();
        source.getDialog().findViewById(R.id.source_gallery).performClick();
        ShadowLooper.idleMainLooper();

        // The gallery hands back a picture; the crop screen returns its copy.
        File picture = File.createTempFile("gallery", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The app asks for the gallery with startActivityForResult; the test answers that recorded
        // request with RESULT_OK and the file's Uri, as the gallery would.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        // The gallery result makes the app start the cropper for a result; the test runs
        // CropImageActivity itself and waits until it finishes.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        StartApp.waitFor(cropActivity::isFinishing);
        // beforeUpload runs after cropping and before the app receives the crop result, so a limit
        // set here applies to the upload that result starts.
        beforeUpload.run();
        shadowOf(activity).receiveResult(crop, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        return activity;
    }

    @Test
    public void parentDeactivatesAccountFromMyAccount() throws Exception {
        ParroBaseActivity activity = settings(StartApp.PARENT);
        activity.findViewById(R.id.settings_profile_container).performClick();
        // My account: name, e-mail and children.
        StartApp.waitFor(() -> texts(activity).containsAll(Arrays.asList("Pieter Bakker", StartApp.PARENT))
                && ((RecyclerView) activity.findViewById(R.id.my_children)).getAdapter().getItemCount() == 2);
        // The school name view is not shown to this parent.
        assertFalse(activity.findViewById(R.id.school_name).isShown());
        // The last row scrolls into sight.
        View deactivateRow = activity.findViewById(R.id.deactivate);
        // Asks the scroll container to bring the row into view; the next assertion checks that
        // part of it is now visible.
        deactivateRow.requestRectangleOnScreen(new android.graphics.Rect(0, 0, deactivateRow.getWidth(), deactivateRow.getHeight()), true);
        assertTrue(deactivateRow.getGlobalVisibleRect(new android.graphics.Rect()));
        clickLink(activity.findViewById(R.id.deactivate));
        ParroBaseActivity deactivate = follow(activity);
        deactivate.findViewById(R.id.deactivate_button).performClick();
        StartApp.waitFor(() -> state.deactivated(StartApp.PARENT) != null);
    }

    @Test
    public void parentAsksToDeleteAccount() throws Exception {
        ParroBaseActivity activity = settings(StartApp.PARENT);
        activity.findViewById(R.id.settings_profile_container).performClick();
        StartApp.waitFor(() -> activity.findViewById(R.id.deactivate) != null);
        clickLink(activity.findViewById(R.id.deactivate));
        ParroBaseActivity deactivate = follow(activity);
        // The delete link, again a span in styled text, leads to a delete button on the same
        // screen.
        clickLink(deactivate.findViewById(R.id.delete_link));
        StartApp.waitFor(() -> deactivate.findViewById(R.id.delete_button) != null);
        deactivate.findViewById(R.id.delete_button).performClick();
        StartApp.waitFor(() -> sheet(deactivate, MyAccountDeactivateBottomSheetFragement.class) != null
                && sheet(deactivate, MyAccountDeactivateBottomSheetFragement.class).getView() != null);
        WebView page = sheet(deactivate, MyAccountDeactivateBottomSheetFragement.class).getView().findViewById(R.id.webview);
        // The sheet loads the login host's delete page with the parent's delete token from
        // StubRestSettings as query parameter.
        assertEquals(server.environment().getLogin() + "/account/delete?token=" + state.deleteToken(StartApp.PARENT),
                shadowOf(page).getLastLoadedUrl());
    }

    /** Confirms the date picker that the screen opened on the given date. */
    private static void pickDate(ParroBaseActivity activity, DateTime date) {
        // Runs the main looper first, so the picker the tap opened is showing.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Joda months run 1 to 12 and DatePickerDialog months 0 to 11, so March (3) is passed as
        // 2.
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void teacherOpensConsentForAPeriod() throws Exception {
        ParroBaseActivity activity = settings(StartApp.TEACHER);
        activity.findViewById(R.id.privacy_settings_container).performClick();
        StartApp.waitFor(() -> activity.findViewById(R.id.period_checkbox) != null);
        // The screen's setting comes from the server; picking before it has come would be undone.
        JobScreens.waitForCalls();
        activity.findViewById(R.id.period_checkbox).performClick();
        // The start is tomorrow, so the test does not depend on today's date.
        DateTime start = DateTime.now().plusDays(1);
        activity.findViewById(R.id.date_start).performClick();
        pickDate(activity, start);
        // An end before the start is refused on the screen and not sent.
        activity.findViewById(R.id.date_end).performClick();
        // An end two days before the start must be refused without any call to the server.
        pickDate(activity, start.minusDays(2));
        // A condition that holds at once, passed only for what waitFor does before it returns, so
        // the null check below runs after that.
        StartApp.waitFor(() -> true);
        assertNull(state.privacyCentre(SCHOOL));
        activity.findViewById(R.id.date_end).performClick();
        pickDate(activity, start.plusDays(14));
        StartApp.waitFor(() -> state.privacyCentre(SCHOOL) != null);
        // A period with a start and an end is stored as PERIOD_CLOSED, with editableTill on the
        // chosen end date.
        assertEquals(RPrivacyCentreSettingState.PERIOD_CLOSED, state.privacyCentre(SCHOOL).getState());
        assertEquals(start.plusDays(14).toLocalDate(), state.privacyCentre(SCHOOL).getEditableTill().toLocalDate());
    }

    private static Fragment sheet(ParroBaseActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type, or null when none is attached yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The parent opens Daan's consent page and, as its browser, gives consent; the
     * teacher (a second account here) sees it in Groep 3's photo privacy.
     */
    @Test
    public void parentGivesPhotoConsentAndTheTeacherSeesIt() throws Exception {
        ParroBaseActivity activity = settings(StartApp.PARENT);
        activity.findViewById(R.id.privacy_settings_container).performClick();
        StartApp.waitFor(() -> texts(activity).containsAll(Arrays.asList("Daan Bakker", "Emma Bakker")));
        RecyclerView children = activity.findViewById(R.id.my_children);
        // The first row of the child list opens that child's privacy sheet.
        children.getChildAt(0).performClick();
        StartApp.waitFor(() -> sheet(activity, MyAccountPrivacyBottomSheetFragment.class) != null && sheet(activity, MyAccountPrivacyBottomSheetFragment.class).getView() != null);
        WebView page = sheet(activity, MyAccountPrivacyBottomSheetFragment.class).getView().findViewById(R.id.webview);
        StartApp.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The sheet loads the consent page for child 201, which the test then reads over HTTP like
        // a browser.
        assertTrue(url, url.endsWith("/privacy/child/201"));
        String shown = browse(url, null);
        // The page shows both answer options before any choice is made.
        assertTrue(shown, shown.contains("Daan Bakker") && shown.contains("value=\"true\"") && shown.contains("value=\"false\""));
        // Posting consent=true returns the page with the true option checked.
        assertTrue(browse(url, "consent=true").contains("value=\"true\" checked"));
        ((DialogFragment) sheet(activity, MyAccountPrivacyBottomSheetFragment.class)).dismiss();
        // Closing the sheet and going back returns to the tab screen, where a second account can
        // be added.
        activity.onBackPressed();
        StartApp.waitFor(() -> master(activity) instanceof nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment);

        AccountJobsTest.addTeacherAccount(server, activity);
        StartApp.waitFor(() -> LoginJobsTest.click(activity.getWindow().getDecorView(), "Basisschool De Regenboog"));
        ParroBaseActivity teacher = AccountJobsTest.afterSplash(AccountJobsTest.next(activity, FullscreenActivity.class));
        JobScreens.waitAndTap(teacher, "Groep 3");
        StartApp.waitFor(() -> teacher.findViewById(R.id.tablayout) != null);
        ((TabLayout) teacher.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        JobScreens.waitAndTap(teacher, "Privacy");
        ParroBaseActivity privacy = follow(teacher);
        Spinner spinner = privacy.findViewById(R.id.setting_spinner);
        StartApp.waitFor(() -> texts(privacy).contains("Groep 3") && spinner.getCount() > 1);
        // The spinner only fills after loading; index 1 is its second entry.
        spinner.setSelection(1);
        StartApp.waitFor(() -> texts(privacy).contains("Daan Bakker") && texts(privacy).contains("Lotte Visser"));
        List<String> shownToTeacher = texts(privacy);
        // Checks order on screen: the first child's name appears after the first heading and
        // before the second, so it is listed under the first heading.
        assertTrue(shownToTeacher.toString(), shownToTeacher.indexOf("Wel toestemming") < shownToTeacher.indexOf("Daan Bakker")
                && shownToTeacher.indexOf("Daan Bakker") < shownToTeacher.indexOf("Nog niet bekend"));
    }

    /** The browser's part: GETs the page, or POSTs its form with the given fields; the page it shows. */
    private static String browse(String url, String form) throws Exception {
        // A null form sends a GET; any other form is sent as a urlencoded POST body.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a refused request fails the test here.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void teacherStartsThePilotOfHerSchool() throws Exception {
        server = StartApp.startServer();
        state = StubRestSettings.of(server);
        // The plan is set on the server before sign-in, so the app loads it with the account.
        state.setPricingPlan(SCHOOL, RPricingPlan.PRE_PILOT);
        StubServer started = server;
        // Clearing the field and passing started on leaves settingsOn to set it again as its first
        // step, so stopServer still stops this server.
        server = null;
        ParroBaseActivity activity = settingsOn(started, StartApp.TEACHER);
        activity.findViewById(R.id.settings_pilot_container).performClick();
        ParroBaseActivity pilot = follow(activity);
        pilot.findViewById(R.id.pilot_plan).performClick();
        StartApp.waitFor(() -> pilot.findViewById(R.id.terms_accept) != null);
        // The pilot starts only once its terms are accepted.
        assertFalse(pilot.findViewById(R.id.pilot_start_accept).isEnabled());
        ((CheckBox) pilot.findViewById(R.id.terms_accept)).performClick();
        pilot.findViewById(R.id.pilot_start_accept).performClick();
        // Advances the main looper's clock by a second, so delayed work after the tap runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StartApp.waitFor(() -> state.pricingPlan(SCHOOL) == RPricingPlan.PILOT);
        // The days-left view appears only once the plan has become PILOT.
        StartApp.waitFor(() -> pilot.findViewById(R.id.pilot_days_left) != null);
    }

    @Test
    public void teacherOpensTheYearbook() throws Exception {
        ParroBaseActivity activity = settings(StartApp.TEACHER);
        activity.findViewById(R.id.settings_yearbook_container).performClick();
        // The yearbook row opens a URL through ACTION_VIEW rather than an activity of the app.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.getDataString(), tab.getDataString().endsWith("/yearbook"));
    }
}
