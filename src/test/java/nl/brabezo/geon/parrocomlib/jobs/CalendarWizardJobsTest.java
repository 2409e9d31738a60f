/*
 * Runs the calendar wizard and the item screens end to end against a stub server started for each
 * test. Launched controllers are recorded and torn down before the server stops. Every wizard step
 * is reached by waiting for its fragment type in the master container (step) and left through the
 * toolbar's action button (next). Results are checked in the parent's view of the server data,
 * either by waiting until a reply contains a text or by finding a new item by its title. The tests
 * cover an equipment item with a deadline, editing and cancelling an item, committing equipment,
 * the timeslot wizard, and a teacher whose school has no groups.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOneTimeSlotV1Fragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOrganiseFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardSendDateFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardTwoFragment;
import nl.brabezo.geon.parrocomlib.fragment.NumberPickerDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.fragment.bottomsheetpopup.BottomSheetPopup;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardAddDateFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardChildrenSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardDetailsFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardRecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.WizardTimeSlotsFragment;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.jobs.JobScreens.master;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wizard's help-and-things and timeslot items, editing and cancelling an item, bringing equipment. */
public class CalendarWizardJobsTest extends AppTestBase {

    private StubServer server;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Runs the main looper once after setup so work posted during creation is done. The returned
     * activity is the one just added, which is always the last controller.
     */
    private <A extends android.app.Activity> A launch(Class<A> type, Intent intent) {
        launched.add(Robolectric.buildActivity(type, intent).setup());
        ShadowLooper.idleMainLooper();
        return type.cast(launched.get(launched.size() - 1).get());
    }

    /** What the parent reads from the server. */
    private JsonNode event(String path) throws Exception {
        // Read as the parent; the first four characters of the reply are dropped before the JSON
        // is parsed.
        return new ObjectMapper().readTree(JobScreens.serverCall(server, "GET", path, false, null).substring(4));
    }

    /** The new item with the title, as the parent of group 3 gets it. */
    private JsonNode created(String title) throws Exception {
        // Scans every event in the parent's list, and the last calendar item with the exact title
        // wins. The result is null when no title matches.
        JsonNode item = null;
        for (JsonNode each : event("event?type=event.RCalendarItemEvent").path("items")) {
            item = title.equals(each.path("calendarItem").path("title").asText()) ? each.path("calendarItem") : item;
        }
        return item;
    }

    /**
     * Compares against Jackson's compact rendering of the whole reply, so text must be written
     * with no spaces, for example "\"title\":\"x\"".
     */
    private void waitForServer(String path, String text) throws InterruptedException {
        StartApp.waitFor(() -> {
            try {
                return event(path).toString().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Lays the screen out tall enough that whole lists show; returns its texts. */
    private static List<String> texts(FragmentActivity activity) {
        // Measures the whole window at exactly 1080 by 8000 pixels so RecyclerViews bind all the
        // rows that fit. Unlike the other test's version, this collects texts from the entire
        // decor view.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return StartApp.texts(root);
    }

    private static <T extends Fragment> T step(FragmentActivity activity, Class<T> type) throws InterruptedException {
        // Waits until the master fragment has the wanted type and has created its view.
        StartApp.waitFor(() -> type.isInstance(master(activity)) && master(activity).getView() != null);
        return type.cast(master(activity));
    }

    /** The step's own Next or Save button in its toolbar. */
    private static View nextButton(SinglePaneActivity wizard) {
        // The lookup is scoped to the master fragment's view.
        return master(wizard).getView().findViewById(R.id.action_button);
    }

    private static void next(SinglePaneActivity wizard) {
        nextButton(wizard).performClick();
        // Idling lets the click's posted work, such as a fragment transaction, run before the next
        // wait starts.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the day in the date picker the view opens. */
    private static void pickDate(FragmentActivity activity, View view, DateTime day) {
        // The click opens a dialog fragment tagged "datePicker".
        view.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Joda months run 1 to 12 and DatePicker months run 0 to 11, so March is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the item as its notification does. */
    private ParroBaseActivity open(long event) throws InterruptedException {
        // The router carries only the start calendar item id; the helper returns once
        // CalendarItemFragment is showing.
        ApplicationActivityRouter router = new ApplicationActivityRouter(null);
        router.setStartCalendarItemId(event);
        ParroBaseActivity activity = launch(ParroBaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class).putExtra(ParroBaseActivity.ROUTER, router));
        step(activity, CalendarItemFragment.class);
        return activity;
    }

    /** The teacher's calendar tab; its add button opens the wizard. */
    private SinglePaneActivity wizard() throws Exception {
        // signIn returns the main activity that the second overload works from.
        return wizard(StartApp.signIn(server, StartApp.TEACHER));
    }

    private SinglePaneActivity wizard(ParroBaseActivity main) throws Exception {
        TabLayoutBottomFragment tabs = (TabLayoutBottomFragment) master(main);
        ((TabLayout) tabs.getView().findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        StartApp.waitFor(() -> main.findViewById(R.id.add_agenda_item) != null);
        main.findViewById(R.id.add_agenda_item).performClick();
        // The wizard is launched from the intent the main activity just started, and its
        // controller is recorded for teardown.
        SinglePaneActivity wizard = launch(SinglePaneActivity.class, shadowOf(main).getNextStartedActivity());
        // The wizard is ready once its first option is shown.
        StartApp.waitFor(() -> wizard.findViewById(R.id.option_organise_container) != null);
        return wizard;
    }

    /** The teacher asks for help and things, with a closing date; rows without title or amount, or a deadline after the start, go no further. */
    @Test
    public void teacherOrganisesHelpAndThingsWithADeadline() throws Exception {
        SinglePaneActivity wizard = wizard();
        wizard.findViewById(R.id.option_organise_container).performClick();

        CalendarWizardOneTimeSlotV1Fragment one = step(wizard, CalendarWizardOneTimeSlotV1Fragment.class);
        // Five days ahead at midnight; the deadline checks below are made relative to this date.
        DateTime start = DateTime.now().plusDays(5).withTimeAtStartOfDay();
        pickDate(wizard, one.getView().findViewById(R.id.agenda_date), start);
        ((EditText) one.getView().findViewById(R.id.subject)).setText("Sponsorloop");
        next(wizard);
        step(wizard, RecipientSelectFragment.class);
        StartApp.waitFor(() -> texts(wizard).contains("Groep 3"));
        JobScreens.tap(wizard, "Groep 3");
        next(wizard);
        step(wizard, CalendarWizardTwoFragment.class);
        // The second page is accepted unchanged.
        next(wizard);

        // One row of things: without a title and an amount it goes no further.
        CalendarWizardOrganiseFragment organise = step(wizard, CalendarWizardOrganiseFragment.class);
        // The add button offers a choice of kinds, and "Spullen nodig" adds a row of things.
        organise.getView().findViewById(R.id.add_resource_item_button).performClick();
        StartApp.waitFor(() -> texts(wizard).contains("Spullen nodig"));
        JobScreens.tap(wizard, "Spullen nodig");
        // Lays the list out so its first row is bound.
        texts(wizard);
        RecyclerView rows = organise.getView().findViewById(R.id.organise_items);
        View row = rows.getChildAt(0);
        ((EditText) row.findViewById(R.id.item_type)).setText("Fietsen");
        // A title alone keeps Next disabled.
        assertFalse(nextButton(wizard).isEnabled());
        row.findViewById(R.id.amount_container).performClick();
        // The amount picker appears only after the container click, so the list is laid out again
        // and the row fetched anew.
        texts(wizard);
        NumberPicker amount = rows.getChildAt(0).findViewById(R.id.numberPicker);
        // NumberPicker.setValue does not notify listeners, so the change from 1 to 3 is sent to
        // the listener directly.
        shadowOf(amount).getOnValueChangeListener().onValueChange(amount, 1, 3);
        assertTrue(nextButton(wizard).isEnabled());
        next(wizard);

        // Subscriptions close after the item starts: not saved; two days before: saved.
        CalendarWizardSendDateFragment dates = step(wizard, CalendarWizardSendDateFragment.class);
        // Start plus two days puts the deadline after the start, which shows the error and blocks
        // Next.
        pickDate(wizard, dates.getView().findViewById(R.id.deadline_date), start.plusDays(2));
        assertTrue(texts(wizard).contains("De sluitingsdatum ligt voor de startdatum."));
        assertFalse(nextButton(wizard).isEnabled());
        // Start minus two days is accepted.
        pickDate(wizard, dates.getView().findViewById(R.id.deadline_date), start.minusDays(2));
        assertTrue(nextButton(wizard).isEnabled());
        next(wizard);
        // Saving closes the wizard, after which the item can be read from the server.
        StartApp.waitFor(wizard::isFinishing);

        JsonNode item = created("Sponsorloop");
        assertEquals("VOLUNTEER", item.path("type").asText());
        // Only the dates are compared, so the time of day and the zone of the stored deadline do
        // not matter.
        assertEquals(start.minusDays(2).toLocalDate(), DateTime.parse(item.path("deadlineDate").asText()).toLocalDate());
        // The single row became the item's first resource, with its kind, title and amount.
        assertEquals("calendar.RCalendarItemEquipmentResource", item.path("resources").path(0).path("$type").asText());
        assertEquals("Fietsen", item.path("resources").path(0).path("title").asText());
        assertEquals(3, item.path("resources").path(0).path("amount").asInt());
    }

    /** Edit and cancel: the teacher renames and moves an item, then cancels it. */
    @Test
    public void teacherEditsThenCancelsAnItem() throws Exception {
        StartApp.signIn(server, StartApp.TEACHER);
        ParroBaseActivity activity = open(602);
        StartApp.waitFor(() -> texts(activity).contains("Ouderavond groep 6"));
        // The action button opens a menu dialog whose edit entry starts the wizard for a result.
        master(activity).getView().findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        // The same intent is later used to deliver the wizard's result back to this activity.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        SinglePaneActivity wizard = launch(SinglePaneActivity.class, edit);

        CalendarWizardOneTimeSlotV1Fragment one = step(wizard, CalendarWizardOneTimeSlotV1Fragment.class);
        ((EditText) one.getView().findViewById(R.id.subject)).setText("Ouderavond groep 6 en 7");
        next(wizard);
        step(wizard, RecipientSelectFragment.class);
        // The item's recipients come preselected, so Next only needs to become enabled.
        StartApp.waitFor(() -> nextButton(wizard).isEnabled());
        next(wizard);
        CalendarWizardTwoFragment two = step(wizard, CalendarWizardTwoFragment.class);
        ((EditText) two.getView().findViewById(R.id.agenda_location)).setText("Gymzaal");
        next(wizard);
        step(wizard, CalendarWizardSendDateFragment.class);
        next(wizard);
        StartApp.waitFor(wizard::isFinishing);
        waitForServer("event/602", "\"title\":\"Ouderavond groep 6 en 7\"");
        // The location typed on the second page is saved as well.
        assertEquals("Gymzaal", event("event/602").path("calendarItem").path("location").asText());

        // Hands the wizard's result code and intent to the item screen as the answer to the edit
        // request, after which it shows the new title and location.
        shadowOf(activity).receiveResult(edit, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        StartApp.waitFor(() -> texts(activity).containsAll(List.of("Ouderavond groep 6 en 7", "Gymzaal")));

        // Cancel: the popup's action; the item leaves the screen and is cancelled for the parents.
        master(activity).getView().findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        Fragment[] popup = new Fragment[1];
        // The popup is searched among the activity's fragments; the one-element array carries it
        // out of the lambda.
        StartApp.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BottomSheetPopup && (popup[0] = f).getView() != null));
        popup[0].getView().findViewById(R.id.popup_save).performClick();
        StartApp.waitFor(() -> !(master(activity) instanceof CalendarItemFragment));
        assertTrue(event("event/602").path("cancelled").asBoolean());
        // Opened again, a cancelled item shows text starting with "Afgelast op".
        ParroBaseActivity again = open(602);
        StartApp.waitFor(() -> texts(again).stream().anyMatch(text -> text.startsWith("Afgelast op")));
    }

    private void bring(CalendarItemFragment item, int amount) throws InterruptedException {
        RecyclerView resources = item.getView().findViewById(R.id.resource_recycler);
        // Lays the screen out so every resource row is bound before it is searched.
        texts(item.requireActivity());
        for (int i = 0; i < resources.getChildCount(); i++) {
            // Taps the count button on each row whose texts include "Auto's".
            if (StartApp.texts(resources.getChildAt(i)).contains("Auto's")) {
                resources.getChildAt(i).findViewById(R.id.change_resource_count).performClick();
            }
        }
        NumberPickerDialogFragment[] picker = new NumberPickerDialogFragment[1];
        // The picker is a dialog fragment tagged "fragment_edit_name" in the item's parent
        // fragment manager, and it is waited for until its dialog exists.
        StartApp.waitFor(() -> (picker[0] = (NumberPickerDialogFragment) item.getParentFragmentManager()
                .findFragmentByTag("fragment_edit_name")) != null && picker[0].getDialog() != null);
        ((NumberPicker) picker[0].getDialog().findViewById(R.id.number_picker)).setValue(amount);
        picker[0].getDialog().findViewById(R.id.plan_button).performClick();
        // For amount 2 the server must hold
        // "\"title\":\"Auto's\",\"amount\":3,\"amountCommitted\":2", that is, three needed and two
        // pledged.
        waitForServer("event/601", "\"title\":\"Auto's\",\"amount\":3,\"amountCommitted\":" + amount);
        // The item is read again, with the parent's own commitment.
        StartApp.waitFor(() -> texts(item.requireActivity()).contains(amount + "/3"));
    }

    /** The parent brings two cars, then one, then none. */
    @Test
    public void parentBringsChangesAndWithdrawsEquipment() throws Exception {
        StartApp.signIn(server, StartApp.PARENT);
        ParroBaseActivity activity = open(601);
        CalendarItemFragment item = step(activity, CalendarItemFragment.class);
        StartApp.waitFor(() -> texts(activity).contains("Auto's"));
        bring(item, 2);
        // After pledging two, the screen names the parent's own share.
        assertTrue(texts(activity).contains("Jij brengt er 2 mee"));
        bring(item, 1);
        // Setting zero withdraws the pledge, and the line about the parent's share disappears.
        bring(item, 0);
        assertFalse(texts(activity).stream().anyMatch(text -> text.startsWith("Jij brengt er")));
        // Withdrawn: the parent's commitment is gone, not kept at zero.
        assertFalse(event("event/601").toString().contains("\"commitment\""));
    }

    /** The teacher plans parent meetings for group 3 with the timeslot wizard; its slots reach the server. */
    @Test
    public void teacherPlansParentMeetingsWithTheWizard() throws Exception {
        SinglePaneActivity wizard = wizard();
        JobScreens.tap(wizard, "Gesprekken plannen");
        step(wizard, WizardDetailsFragment.class);
        // The location typed here is checked on the saved item at the end.
        JobScreens.type(wizard, R.id.subject, "Rapportgesprekken");
        JobScreens.type(wizard, R.id.location, "Lokaal 3");
        next(wizard);
        // Back to the details and on again: the typed subject still counts.
        step(wizard, WizardRecipientSelectFragment.class);
        // Going back to the details step must keep the typed subject, so Next stays enabled on
        // return.
        wizard.onBackPressed();
        step(wizard, WizardDetailsFragment.class);
        assertTrue(nextButton(wizard).isEnabled());
        next(wizard);
        step(wizard, WizardRecipientSelectFragment.class);
        StartApp.waitFor(() -> texts(wizard).contains("Groep 3"));
        JobScreens.tap(wizard, "Groep 3");
        next(wizard);
        step(wizard, WizardChildrenSelectFragment.class);
        // The children come preselected, so the test only waits for Next to become enabled.
        StartApp.waitFor(() -> nextButton(wizard).isEnabled());
        next(wizard);
        step(wizard, WizardAddDateFragment.class);
        // A default day is offered, so Next is enabled without picking a date.
        StartApp.waitFor(() -> nextButton(wizard).isEnabled());
        next(wizard);
        // The default day has two hours, 15:00 to 17:00, of ten-minute slots.
        step(wizard, WizardTimeSlotsFragment.class);
        // Ten-minute slots from 15:00 to 17:00 start at 15:00, and the last one starts at 16:50.
        assertTrue(texts(wizard).containsAll(List.of("15:00", "16:50")));
        next(wizard);
        StartApp.waitFor(wizard::isFinishing);
        JsonNode item = created("Rapportgesprekken");
        assertEquals("TIMESLOT", item.path("type").asText());
        assertEquals("Lokaal 3", item.path("location").asText());
        // 120 minutes divided by 10 gives 12 slots, so index 11 is the last one.
        assertEquals(12, item.path("resources").size());
        assertEquals("calendar.RCalendarItemTimeslotResource", item.path("resources").path(11).path("$type").asText());
        // The last slot's end must equal the item's end date; both are compared as parsed DateTime
        // values.
        assertEquals(DateTime.parse(item.path("resources").path(11).path("endTime").asText()), DateTime.parse(item.path("endDate").asText()));
    }

    /** A teacher of De Regenboog without groups plans meetings; the recipients step offers the import. */
    @Test
    public void teacherWithoutGroupsIsOfferedTheImport() throws Exception {
        ActivityController<LoginActivity> controller = StartApp.launchLogin();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_as_teacher).performClick();
        // Logs in through the account with two schools, which then asks which school the user acts
        // for.
        LoginJobsTest.browse(server, controller, LoginJobsTest.TWO_SCHOOLS);
        StartApp.waitFor(() -> LoginJobsTest.roleDialog(login) != null);
        // The teacher chooses the school that has no groups.
        assertTrue(LoginJobsTest.click(LoginJobsTest.roleDialog(login).getDialog().getWindow().getDecorView(), "Basisschool De Regenboog"));
        // Starts the wizard from the main screen that the login opened, rather than through
        // signIn.
        SinglePaneActivity wizard = wizard(LoginJobsTest.mainScreen(login));
        JobScreens.tap(wizard, "Gesprekken plannen");
        step(wizard, WizardDetailsFragment.class);
        JobScreens.type(wizard, R.id.subject, "Rapportgesprekken");
        next(wizard);
        step(wizard, WizardRecipientSelectFragment.class);
        // Lets the recipients request finish before the screen is read.
        JobScreens.waitForCalls();
        // On failure the message lists the screen's texts; the step must show its empty state
        // together with the import action.
        assertTrue(texts(wizard).toString(), texts(wizard).containsAll(List.of("Er is nog niets om te tonen.", "Importeren")));
    }
}
