/*
 * Robolectric tests that drive the teacher's screens of a timeslot meeting and then check the
 * result on the stub server, which is reached through a CalendarTimeslotJobsTest instance that
 * owns the server, creates the meeting and opens it. Each test signs the teacher in and opens the
 * event. It waits for fragments with find, taps their views, and polls the server JSON with
 * waitForItem or waitForSlots until the change lands. Screens that the app starts for a result go
 * through a fixed pair: started builds the requested SinglePaneActivity and records its controller
 * in launched, and finished hands the screen's result back. stopServer destroys every recorded
 * controller before the shared server stops.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.component.DateTimeEditView;
import nl.brabezo.geon.parrocomlib.fragment.GPV3ChangeDatesBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailBeheerFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetChildSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetNotitieFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailTimeSlotsFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardChildrenSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Timeslot appointments, the teacher's side: the slots, the send dates, the item's details and recipients. */
public class CalendarSlotsJobsTest extends AppTestBase {

    /** The parent-teacher meeting of CalendarTimeslotJobsTest, its server calls and how it opens. */
    private final CalendarTimeslotJobsTest meeting = new CalendarTimeslotJobsTest();

    /**
     * Runs the delegate's setup, so its server exists before any test calls openAsTeacher or
     * meeting.call.
     */
    @Before
    public void startServer() throws Exception {
        meeting.startServer();
    }

    /**
     * The activities built by started are paused, stopped and destroyed before the server goes
     * down. The list is never cleared, but JUnit 4 makes a new instance for each test method, so
     * each test starts with an empty list.
     */
    @After
    public void stopServer() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        meeting.stopServer();
    }

    /**
     * Only started adds to this list, and stopServer is its only reader.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    /** The teacher signs in and opens the meeting as its notification does. */
    private ParroBaseActivity openAsTeacher(long event) throws Exception {
        // Signing in has to come first, so that the event opens in the teacher's session and not
        // the parent's.
        StartApp.signIn(meeting.server, StartApp.TEACHER);
        return meeting.open(event);
    }

    /** The screen the activity started for a result, as the app's router set it up. */
    private SinglePaneActivity started(ParroBaseActivity from) {
        // Takes the next intent recorded by a startActivityForResult call, so this must follow a
        // tap that started a screen. Without one there is no intent to read.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // setup() runs create, start and resume, so the screen's fragments have views before the
        // test looks them up.
        ActivityController<SinglePaneActivity> controller = Robolectric.buildActivity(SinglePaneActivity.class, next.intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** The started screen finished: its result goes back to the screen that asked for it. */
    private static void finished(ParroBaseActivity from, SinglePaneActivity screen) throws InterruptedException {
        // Waits until the screen has called finish. Only then are its result code and result
        // intent final.
        StartApp.waitFor(screen::isFinishing);
        // The screen's own intent is the one it was started with, so receiveResult can match it to
        // the pending request of from.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work that onActivityResult posted on the main looper before the test inspects
        // the screen that asked.
        ShadowLooper.idleMainLooper();
    }

    /** The event as its teacher reads it from the server. */
    private JsonNode event(long event) throws Exception {
        // Each call does a fresh GET, so the polling helpers see server changes as soon as they
        // land. Nothing is cached between reads.
        return new ObjectMapper().readTree(meeting.call("GET", "event/" + event, true, null));
    }

    private JsonNode item(long event) throws Exception {
        // path returns a missing node rather than null when the key is absent, so predicates read
        // empty values instead of throwing.
        return event(event).path("calendarItem");
    }

    private void waitForItem(long event, Predicate<JsonNode> holds) throws InterruptedException {
        // A failing server read is rethrown as an unchecked exception instead of being counted as
        // a false test.
        StartApp.waitFor(() -> {
            try {
                return holds.test(item(event));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void waitForSlots(long event, int count, String text) throws InterruptedException {
        // The count and the text must both hold, and the text is searched in the JSON of the whole
        // resources array. For example, (event, 3, "\"coffeeBreak\":true") waits for three slots
        // of which any one is a break.
        waitForItem(event, item -> item.path("resources").size() == count && item.path("resources").toString().contains(text));
    }

    /** Picks the day and time in the view's date and time dialogs, as the user does. */
    private static void pick(DateTimeEditView view, DateTime when) {
        // The click opens the date dialog, and idling shows it, so getLatestDialog returns that
        // dialog.
        view.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero and Joda months from one, so March (3) is passed as 2.
        date.updateDate(when.getYear(), when.getMonthOfYear() - 1, when.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The time dialog exists only after the date dialog's positive button is pressed, so the
        // date must be picked first.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.getHourOfDay(), when.getMinuteOfHour());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dates sheet once its step shows and its button takes taps. */
    private static GPV3ChangeDatesBottomSheetFragment sheet(SinglePaneActivity screen) throws InterruptedException {
        // Each round lets 200 ms of main-looper time pass, so the sheet's step changes and delayed
        // work can run. The wait ends only when the master is a dates sheet and the action button
        // is enabled.
        StartApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return master(screen) instanceof GPV3ChangeDatesBottomSheetFragment && screen.findViewById(R.id.action_button).isEnabled();
        });
        // The cast holds because the wait ended only once the master fragment had this type.
        return (GPV3ChangeDatesBottomSheetFragment) master(screen);
    }

    private static Fragment master(SinglePaneActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    /** The first fragment of the type anywhere on the activity's screens, once its view is there (and shows the text). */
    private static <T extends Fragment> T find(ParroBaseActivity activity, Class<T> type, String... text) throws InterruptedException {
        // The list is reused across polls and cleared at the start of each round, so fragments
        // from an earlier round never linger.
        List<Fragment> found = new ArrayList<>();
        StartApp.waitFor(() -> {
            found.clear();
            collect(activity.getSupportFragmentManager().getFragments(), type, found);
            // Only the first text argument filters; any later ones are ignored. With no text,
            // every collected fragment stays.
            found.removeIf(f -> text.length > 0 && !CalendarTimeslotJobsTest.texts(f).contains(text[0]));
            return !found.isEmpty();
        });
        // Returns the first match in collection order: activity-level fragments come before their
        // children, depth first.
        return type.cast(found.get(0));
    }

    /**
     * Recurses only into the child managers of added fragments. A fragment counts only once it has
     * a view.
     */
    private static void collect(List<Fragment> fragments, Class<?> type, List<Fragment> found) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                found.add(fragment);
            }
            if (fragment.isAdded()) {
                collect(fragment.getChildFragmentManager().getFragments(), type, found);
            }
        }
    }

    /** The row of the day's list at the adapter position, laid out. */
    private static View row(Fragment day, int position) {
        CalendarTimeslotJobsTest.texts(day);
        RecyclerView list = day.getView().findViewById(R.id.time_slots_recycler);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so a
        // row outside the bound range fails here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The teacher adds a slot below the day's last one, makes the middle one a break, deletes the new one. */
    @Test
    public void teacherAddsChangesAndDeletesASlot() throws Exception {
        // The default meeting has one day with slots at 15:00 and 15:15; the row positions used
        // below follow from that.
        long event = meeting.meeting();
        ParroBaseActivity activity = openAsTeacher(event);
        GPV3DetailTimeSlotsFragment day = find(activity, GPV3DetailTimeSlotsFragment.class);
        // Rows: the day's (hidden) header, "add above", 15:00, 15:15, "add below".
        row(day, 4).findViewById(R.id.date_header).performClick();
        // Tapping "add below" creates a third slot. Waiting for three resources whose JSON
        // contains an endTime confirms the server has it.
        waitForSlots(event, 3, "\"endTime\":\"");

        // With three slots, row 3 is the middle slot, 15:15. Its icon makes it a break.
        row(day, 3).findViewById(R.id.item_icon).performClick();
        waitForSlots(event, 3, "\"coffeeBreak\":true");
        // Row 4 is the new slot. After its icon is tapped, two slots must remain and the break
        // must still be among them.
        row(day, 4).findViewById(R.id.item_icon).performClick();
        waitForSlots(event, 2, "\"coffeeBreak\":true");

        // A day more: the sheet offers the next weekday 17:00-19:00, eight slots of a quarter; then that day goes again.
        row(day, 1).findViewById(R.id.add_day).performClick();
        // The sheet's action button takes the offered day: 17:00 to 19:00, eight quarter-hour
        // slots.
        find(activity, GPV3BottomSheetFragment.class).getView().findViewById(R.id.action_button).performClick();
        // The two existing slots plus eight new ones make ten resources, one of which starts at
        // 17:00.
        waitForSlots(event, 10, "T17:00:00");
        // The day fragment is looked up again by the text "17:00 - 17:15" so that the new day's
        // list is used. Its add_day row removes that day, leaving the first day's two slots.
        row(find(activity, GPV3DetailTimeSlotsFragment.class, "17:00 - 17:15"), 10).findViewById(R.id.add_day).performClick();
        waitForSlots(event, 2, "\"coffeeBreak\":true");
    }

    /** A new meeting is a concept; the teacher opens its subscriptions step by step, with the dates the sheet offers. */
    @Test
    public void teacherOpensSubscriptionsStepByStep() throws Exception {
        // Passing null gives a meeting that starts as a concept, which the next line checks on the
        // server.
        long event = meeting.meeting(null);
        assertEquals("CONCEPT", item(event).path("commitmentStatus").asText());
        ParroBaseActivity activity = openAsTeacher(event);
        GPV3DetailBeheerFragment manage = find(activity, GPV3DetailBeheerFragment.class);
        CalendarTimeslotJobsTest.texts(manage);
        // On a concept this button starts the step screen for opening subscriptions, and started
        // picks that screen up.
        manage.getView().findViewById(R.id.open_close_button).performClick();
        SinglePaneActivity steps = started(activity);
        // First to some children, to all parents, a reminder, the closing date: the last "next" saves.
        for (int step = 0; step < 4; step++) {
            sheet(steps);
            steps.findViewById(R.id.action_button).performClick();
        }
        finished(activity, steps);
        // The status text stops showing the concept state only after finished has handed the
        // result back to the manage screen.
        StartApp.waitFor(() -> !((TextView) manage.getView().findViewById(R.id.status)).getText().toString()
                .contains(Constants.getString(R.string.calendar_item_state_concept)));
        JsonNode item = item(event);
        assertEquals("OPEN", item.path("commitmentStatus").asText());
        // The offered schedule date must come before the closing date, and the next check shows it
        // lies in the future.
        assertTrue(item.toString(), DateTime.parse(item.path("scheduleDate").asText()).isBefore(DateTime.parse(item.path("deadlineDate").asText())));

        // Planned for later: "Direct openen", "Openen" opens it now.
        assertTrue(item.toString(), DateTime.parse(item.path("scheduleDate").asText()).isAfterNow());
        StartApp.waitFor(() -> ((TextView) manage.getView().findViewById(R.id.status)).getText().toString()
                .contains(Constants.getString(R.string.calendar_item_state_planned)));
        // On a planned item the same button asks for confirmation, and the dialog's positive
        // button opens the item now.
        manage.getView().findViewById(R.id.open_close_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Opened now means the server's schedule date is no longer after the current time.
        waitForItem(event, open -> !DateTime.parse(open.path("scheduleDate").asText()).isAfterNow());
        StartApp.waitFor(() -> ((TextView) manage.getView().findViewById(R.id.status)).getText().toString()
                .contains(Constants.getString(R.string.calendar_item_state_open)));
    }

    /**
     * The subscriptions are closed; the teacher reopens them until a new closing date, then moves
     * that date. A date in the past is not taken: the sheet puts it ten minutes ahead.
     */
    @Test
    public void teacherReopensSubscriptionsAndMovesTheClosingDate() throws Exception {
        long event = meeting.meeting();
        // Closes the item directly on the server through its first link's id, so the test starts
        // from a closed item without going through the screens.
        meeting.call("PUT", "calendaritem/" + item(event).path("links").path(0).path("id").asText() + "/commitmentstatus", true, "{\"status\":\"CLOSED\"}");
        ParroBaseActivity activity = openAsTeacher(event);
        GPV3DetailBeheerFragment manage = find(activity, GPV3DetailBeheerFragment.class);
        CalendarTimeslotJobsTest.texts(manage);
        manage.getView().findViewById(R.id.open_close_button).performClick();
        SinglePaneActivity reopen = started(activity);
        // Reopening has a single sheet step, and its button saves.
        sheet(reopen);
        reopen.findViewById(R.id.action_button).performClick();
        finished(activity, reopen);
        assertEquals("OPEN", item(event).path("commitmentStatus").asText());
        // Reopening must leave a closing date as text on the item.
        assertTrue(item(event).path("deadlineDate").isTextual());
        StartApp.waitFor(() -> ((TextView) manage.getView().findViewById(R.id.status)).getText().toString()
                .contains(Constants.getString(R.string.calendar_item_state_open)));

        // The end icon starts the screen that moves the closing date.
        manage.getView().findViewById(R.id.end_icon).performClick();
        SinglePaneActivity move = started(activity);
        DateTimeEditView closing = sheet(move).getView().findViewById(R.id.date_time_edit);
        // The time is taken before picking. The sheet shows ten minutes past its own now, which
        // may fall in the next minute, so either value is accepted below. For example, before
        // 14:59:58 gives 15:09, and now 15:00:01 gives 15:10.
        DateTime before = DateTime.now();
        pick(closing, before.minusDays(1));
        List<String> shown = StartApp.texts(closing);
        assertTrue(shown.contains(before.plusMinutes(10).toString("HH:mm")) || shown.contains(DateTime.now().plusMinutes(10).toString("HH:mm")));
        // Seconds and millis are zeroed, so the server's closing date can be compared to the exact
        // millisecond.
        DateTime nextWeek = DateTime.now().plusDays(7).withTime(12, 30, 0, 0);
        pick(closing, nextWeek);
        move.findViewById(R.id.action_button).performClick();
        finished(activity, move);
        assertEquals(nextWeek.getMillis(), DateTime.parse(item(event).path("deadlineDate").asText()).getMillis());
    }

    /**
     * The teacher changes the item's title and description; without a title it cannot be saved.
     * Then the item goes to Daan only, not to Lotte of the same group.
     */
    @Test
    public void teacherEditsTheDetailsAndTheRecipients() throws Exception {
        long event = meeting.meeting();
        ParroBaseActivity activity = openAsTeacher(event);
        GPV3DetailBeheerFragment manage = find(activity, GPV3DetailBeheerFragment.class);
        CalendarTimeslotJobsTest.texts(manage);
        // The edit button starts the details screen of the wizard.
        manage.getView().findViewById(R.id.edit).performClick();
        SinglePaneActivity details = started(activity);
        StartApp.waitFor(() -> master(details) instanceof WizardDetailsFragment && master(details).getView() != null);
        View save = details.findViewById(R.id.action_button);
        EditText title = master(details).getView().findViewById(R.id.subject);
        // A title of only a space must keep save disabled, so whitespace counts as empty.
        title.setText(" ");
        assertFalse(save.isEnabled());
        title.setText("Rapportgesprekken");
        ((EditText) master(details).getView().findViewById(R.id.agenda_description2)).setText("Tien minuten per kind");
        save.performClick();
        finished(activity, details);
        assertEquals("Rapportgesprekken", item(event).path("title").asText());
        assertEquals("Tien minuten per kind", item(event).path("description").asText());
        // The manage screen shows the new description only after the result has been handed back.
        StartApp.waitFor(() -> CalendarTimeslotJobsTest.texts(manage).contains("Tien minuten per kind"));

        // The recipient group starts the child selection screen. The wait below lasts until Lotte
        // is listed.
        manage.getView().findViewById(R.id.recipient_group).performClick();
        SinglePaneActivity children = started(activity);
        StartApp.waitFor(() -> master(children) instanceof WizardChildrenSelectFragment && master(children).getView() != null
                && StartApp.texts(master(children).getView()).contains("Lotte Visser"));
        // Tapping Lotte deselects her, so that only Daan of the group stays a recipient.
        JobScreens.tap(children, "Lotte Visser");
        children.findViewById(R.id.action_button).performClick();
        finished(activity, children);
        // Recipients are read from the event, not from its calendar item.
        String recipients = event(event).path("recipients").toString();
        assertTrue(recipients, recipients.contains("Daan") && !recipients.contains("Lotte"));
        // The manage screen then counts one child who is not subscribed.
        StartApp.waitFor(() -> CalendarTimeslotJobsTest.texts(manage).stream().anyMatch(t -> t.contains("1 kind niet ingeschreven")));
    }

    /** The teacher gives Daan the first slot, writes a note on it, then takes him off it again. */
    @Test
    public void teacherPlacesAChildNotesAndUnregisters() throws Exception {
        long event = meeting.meeting();
        ParroBaseActivity activity = openAsTeacher(event);
        GPV3DetailTimeSlotsFragment day = find(activity, GPV3DetailTimeSlotsFragment.class);
        // Row 2 is the first slot, 15:00, after the hidden header and "add above". Tapping an
        // empty slot opens the child selection sheet.
        row(day, 2).performClick();
        GPV3BottomSheetChildSelectFragment children = find(activity, GPV3BottomSheetChildSelectFragment.class);
        StartApp.waitFor(() -> StartApp.texts(children.getView()).contains("Daan Bakker"));
        View daan = JobScreens.find(children.getView(), "Daan Bakker").get(0);
        // The name's text view may have no click handler, so the loop climbs the parents until it
        // reaches the view that takes the tap.
        while (!daan.hasOnClickListeners()) {
            daan = (View) daan.getParent();
        }
        daan.performClick();
        // Daan's first name in a slot's JSON shows that the server has placed him.
        waitForSlots(event, 2, "\"firstname\":\"Daan\"");
        StartApp.waitFor(() -> StartApp.texts(row(day, 2)).contains("Daan Bakker"));

        // Tapping an occupied slot opens the note sheet instead of the child selection.
        row(day, 2).performClick();
        GPV3BottomSheetNotitieFragment note = find(activity, GPV3BottomSheetNotitieFragment.class);
        ((EditText) note.getView().findViewById(R.id.notitie)).setText("Graag met beide ouders");
        note.getView().findViewById(R.id.action_button).performClick();
        waitForSlots(event, 2, "\"comment\":\"Graag met beide ouders\"");

        // The occupied slot's icon opens a popup whose "Uitschrijven" entry takes the child off
        // the slot.
        row(day, 2).findViewById(R.id.item_icon).performClick();
        JobScreens.tapInPopup("Uitschrijven");
        waitForItem(event, item -> !item.path("resources").toString().contains("Daan"));
    }
}
