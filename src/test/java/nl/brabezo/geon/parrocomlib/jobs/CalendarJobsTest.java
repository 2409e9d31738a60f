/*
 * Runs the calendar flows end to end against a stub server under Robolectric, from the parent's
 * side and the teacher's. Instead of going through the login screens, signIn writes the account,
 * token, identity, teacher flag and role straight into Constants. Activities are started through
 * launch, which records each controller so stopServer can tear them all down before the server
 * stops. Tests tap views found by text or id and wait with StartApp.waitFor until the UI or the
 * server shows the result, reading the server's state with parentGet. Flows covered are listing
 * and archiving, RSVP and volunteering, the teacher's answer and volunteer lists, and creating an
 * item with the wizard.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivityTest;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOneTimeSlotV1Fragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardOptionsFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardSendDateFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarWizardTwoFragment;
import nl.brabezo.geon.parrocomlib.fragment.RecipientSelectFragment;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.router.AddCalendarItemRouter;
import nl.brabezo.geon.parrocomlib.fragment.CalendarRsvpIdentityOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.VolunteerOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.NumberPickerDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.SwitchAccountBottomSheetFragment;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarJobsTest extends AppTestBase {

    /**
     * Credentials and role ids of the two seeded users. signIn builds the Base64 token from the
     * user and password.
     */
    private static final String PARENT = "pieter.bakker@mail.example";
    private static final String PARENT_PASSWORD = "Ouder-2024";
    private static final long PARENT_ROLE = 301L;
    private static final String TEACHER = "anna.devries";
    private static final String TEACHER_PASSWORD = "Regenboog-2024";
    private static final long TEACHER_ROLE = 101L;

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    /** The activities of a test leave with it, so their screens leave the bus before the next one. */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @After
    public void stopServer() {
        // Each launched activity is paused, stopped and destroyed in lifecycle order before the
        // server stops, so no screen keeps running against a stopped server.
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private <A extends android.app.Activity> A launch(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper then runs the work those steps posted.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * An account with e-mail and password credentials, active in the given role, with its identity
     * and roles as the server's GET me gives them.
     */
    private static Account signIn(String user, String password, long role, boolean teacher) throws Exception {
        Account account = new Account(user, Constants.ACCOUNT_TYPE());
        // The account is added with no password or extras, so its credentials live only in the
        // Base64 token set below.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, null);
        Constants.setAccountActive(account);
        Constants.setAccountBase64Token(Constants.getBase64ifiedToken(user, password), account);
        // me() runs synchronously through execute(), so the identity is stored before any screen
        // starts.
        Constants.updateIdentity(RestApiDispenser.getRestApi(MeApi.class).me().execute().body(), account);
        Constants.setTeacher(teacher, account);
        Constants.updateAuthRoleId(role);
        // Confirms the teacher flag reads back for the now active account.
        assertEquals(teacher, Constants.isTeacher());
        return account;
    }

    private ParroBaseActivity mainScreen() throws InterruptedException {
        ParroBaseActivity activity = launch(ParroBaseActivity.class, ParroBaseActivityTest.launcherIntent());
        // Returns only once the tab container is in the master pane, because calendarTab casts
        // that fragment.
        StartApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof TabLayoutBottomFragment);
        return activity;
    }

    private static CalendarItemOverviewFragment calendarTab(ParroBaseActivity activity) throws InterruptedException {
        TabLayoutBottomFragment main = (TabLayoutBottomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
        TabLayout tabs = main.getView().findViewById(R.id.tablayout);
        // Tab index 1 is the one that brings up the calendar overview. Clicking the tab's view
        // selects it the way a user tap would.
        tabs.getTabAt(1).view.performClick();
        Fragment[] inner = new Fragment[1];
        // The poll stores the inner fragment it finds in the array and also waits for its view,
        // which callers search.
        StartApp.waitFor(() -> (inner[0] = main.getChildFragmentManager().findFragmentById(R.id.inner_fragment)) instanceof CalendarItemOverviewFragment
                && inner[0].getView() != null);
        return (CalendarItemOverviewFragment) inner[0];
    }

    /** The fragment's texts, laid out on a tall screen so that the whole list shows. */
    private static List<String> texts(Fragment fragment) {
        View root = fragment.getActivity().getWindow().getDecorView();
        // Measures and lays out the whole window at 1080 by 8000 pixels so the RecyclerView binds
        // every row. Rows that would not fit at normal size exist as views only after this.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return StartApp.texts(fragment.getView());
    }

    private String parentGet(String path) throws Exception {
        // Reads the server's own state for a path. The returned string begins with the status
        // code, which callers strip with substring(4) or test with startsWith.
        return JobScreens.serverCall(server, "GET", path, false, null);
    }

    private static Fragment master(ParroBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    /** The parent's calendar tab: list, load more, mark all read, archive, open from a notification. */
    @Test
    public void calendarTabListsMarksReadArchivesAndOpensFromNotification() throws Exception {
        // The teacher cancelled one item, which the parent can then archive.
        assertTrue(JobScreens.serverCall(server, "PUT", "event/603/cancel?silent=false", true, null).startsWith("204"));
        signIn(PARENT, PARENT_PASSWORD, PARENT_ROLE, false);
        ParroBaseActivity activity = mainScreen();
        CalendarItemOverviewFragment overview = calendarTab(activity);
        StartApp.waitFor(() -> texts(overview).containsAll(List.of("Schoolreisje", "Luizencontrole", "Ouderavond groep 6")));
        // Before anything else, an item of the other account is absent from the list and item 601
        // carries no read mark.
        assertFalse(texts(overview).contains("Studiedag team"));
        assertFalse(parentGet("event/601").contains("\"readBy\""));

        // Load more asks past the loaded items; the server has no more, so the list stays.
        overview.onStartLoadMore(3);
        // The argument 3 matches the three items already shown. Waiting for a known title
        // afterwards confirms the list was not cleared.
        StartApp.waitFor(() -> texts(overview).contains("Schoolreisje"));

        overview.getView().findViewById(R.id.menu_button).performClick();
        // The menu is opened, but the choice goes straight to onMenuItemClick with a RoboMenuItem
        // carrying the mark_read id.
        overview.onMenuItemClick(new RoboMenuItem(R.id.mark_read));
        StartApp.waitFor(() -> {
            try {
                return parentGet("event/601").contains("\"readBy\":\"APP\"");
            } catch (Exception e) {
                // The server call's checked exception is wrapped as unchecked so it can leave the
                // polling lambda; it ends the wait with a failure.
                throw new IllegalStateException(e);
            }
        });

        // Archive: the row's swipe-away button.
        RecyclerView list = overview.getView().findViewById(R.id.recycler);
        // Laying the list out full height first makes the wanted row a bound child.
        texts(overview);
        View row = null;
        // Scans the bound children for the row that holds the title; the last match is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.texts(list.getChildAt(i)).contains("Luizencontrole")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.delete_calendar_item).performClick();
        StartApp.waitFor(() -> !texts(overview).contains("Luizencontrole"));
        // The archive must be recorded on the server, not only removed from the list.
        assertTrue(parentGet("event/603").contains("\"archived\":true"));

        // A notification opens its item; one of another account offers to switch.
        ApplicationActivityRouter router = new ApplicationActivityRouter(null);
        router.setStartCalendarItemId(602L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        intent.putExtra(ParroBaseActivity.ROUTER, router);
        ParroBaseActivity fromPush = launch(ParroBaseActivity.class, intent);
        // Item 602 opens straight in the item screen, with no switch sheet.
        StartApp.waitFor(() -> master(fromPush) instanceof CalendarItemFragment && texts(master(fromPush)).contains("Ouderavond groep 6"));

        ApplicationActivityRouter otherRouter = new ApplicationActivityRouter(null);
        otherRouter.setStartCalendarItemId(604L);
        // The same intent is reused with its router extra replaced, so only the item id differs
        // from the launch above.
        intent.putExtra(ParroBaseActivity.ROUTER, otherRouter);
        ParroBaseActivity otherPush = launch(ParroBaseActivity.class, intent);
        // For item 604 the switch sheet is shown instead of the item. This test only checks that
        // the sheet appears.
        StartApp.waitFor(() -> otherPush.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SwitchAccountBottomSheetFragment));
    }

    private static View row(RecyclerView list, String text) {
        // Returns the first bound child whose texts include the text, and throws an AssertionError
        // naming the text when none does. Callers lay the list out first so that rows off screen
        // are bound.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the item in the calendar tab; its screen replaces the main screen. */
    private static CalendarItemFragment openItem(ParroBaseActivity activity, CalendarItemOverviewFragment overview, String title)
            throws InterruptedException {
        StartApp.waitFor(() -> texts(overview).contains(title));
        // The click goes to the row's calendar_item_container view. The wait that follows lasts
        // until the item screen replaces the main screen and has its view.
        row(overview.getView().findViewById(R.id.recycler), title).findViewById(R.id.calendar_item_container).performClick();
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemFragment && master(activity).getView() != null);
        return (CalendarItemFragment) master(activity);
    }

    private void waitForServer(String path, String text) throws InterruptedException {
        StartApp.waitFor(() -> {
            try {
                // Polls parentGet for the path until the answer contains the text. A failing call
                // is rethrown unchecked and ends the wait.
                return parentGet(path).contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The app has its answer too, before the next tap builds on it.
        JobScreens.waitForCalls();
    }

    /** The parent's side: an item is read when opened; RSVP yes, then no; volunteer for two places. */
    @Test
    public void parentAnswersAndVolunteers() throws Exception {
        signIn(PARENT, PARENT_PASSWORD, PARENT_ROLE, false);
        ParroBaseActivity activity = mainScreen();
        CalendarItemFragment item = openItem(activity, calendarTab(activity), "Schoolreisje");
        assertTrue(texts(item).containsAll(List.of("Schoolreisje", "Dierenpark", "Begeleiders", "Auto's")));
        // Opening the item is enough to mark it read; no tap is needed.
        waitForServer("event/601", "\"readBy\":\"APP\"");

        ViewGroup rsvp = item.getView().findViewById(R.id.attend_component);
        // Attend-component children are chosen by position: 0 gives ACCEPT, 4 gives DECLINE and 2
        // gives TENTATIVE, as the awaited rsvp values show.
        rsvp.getChildAt(0).performClick();
        waitForServer("event/601", "\"rsvp\":\"ACCEPT\"");
        rsvp.getChildAt(4).performClick();
        waitForServer("event/601", "\"rsvp\":\"DECLINE\"");
        // After the change from accept to decline, the totals hold one decline and no tentative
        // answer.
        assertTrue(parentGet("event/601").contains("\"numberDeclined\":1,\"numberTentative\":0"));
        rsvp.getChildAt(2).performClick();
        waitForServer("event/601", "\"rsvp\":\"TENTATIVE\"");
        // numberReceived is 2 and numberAccepted is 0, with one tentative answer. The parent's
        // single answer is therefore replaced each time, not added.
        assertTrue(parentGet("event/601").contains("\"numberReceived\":2,\"numberAccepted\":0,\"numberDeclined\":0,\"numberTentative\":1"));

        RecyclerView resources = item.getView().findViewById(R.id.resource_recycler);
        texts(item);
        row(resources, "Begeleiders").findViewById(R.id.change_resource_count).performClick();
        NumberPickerDialogFragment[] picker = new NumberPickerDialogFragment[1];
        // The number picker is a DialogFragment tagged fragment_edit_name in the item's parent
        // fragment manager. The poll waits for both the fragment and its dialog.
        StartApp.waitFor(() -> (picker[0] = (NumberPickerDialogFragment) item.getParentFragmentManager()
                .findFragmentByTag("fragment_edit_name")) != null && picker[0].getDialog() != null);
        ((NumberPicker) picker[0].getDialog().findViewById(R.id.number_picker)).setValue(2);
        picker[0].getDialog().findViewById(R.id.plan_button).performClick();
        waitForServer("event/601", "\"title\":\"Begeleiders\",\"amount\":4,\"amountCommitted\":2");
    }

    /** The teacher's side: who answered, who volunteers, the volunteers' chat. */
    @Test
    public void teacherSeesAnswersAndVolunteersAndStartsTheirChat() throws Exception {
        // The parent has answered and volunteered for two places.
        JsonNode item = new ObjectMapper().readTree(parentGet("event/601").substring(4)).path("calendarItem");
        String itemId = item.path("links").path(0).path("id").asText();
        JsonNode volunteers = item.path("resources").path(0);
        // The answer is posted with the server's own type tag, so the teacher sees the same data
        // as if the parent had answered in the app.
        assertTrue(JobScreens.serverCall(server, "POST", "calendaritem/" + itemId + "/calendaritemrsvp", false,
                "{\"items\":[{\"$type\":\"calendar.RCalendarItemRSVPPrimer\",\"rsvp\":\"ACCEPT\"}]}").startsWith("200"));
        // The commitment body embeds the resource node exactly as read from the server, with an
        // amount of 2.
        assertTrue(JobScreens.serverCall(server, "POST", "calendaritem/" + itemId + "/resource/" + volunteers.path("links").path(0).path("id").asText() + "/commitment",
                false, "{\"items\":[{\"$type\":\"calendar.RCalendarItemAmountResourceCommitment\",\"amount\":2,"
                        + "\"calendarItemResource\":" + volunteers + "}]}").startsWith("200"));

        // The teacher opens it from its notification (the teacher's calendar tab lays its list out
        // with no height under Robolectric).
        signIn(TEACHER, TEACHER_PASSWORD, TEACHER_ROLE, true);
        ApplicationActivityRouter router = new ApplicationActivityRouter(null);
        router.setStartCalendarItemId(601L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        intent.putExtra(ParroBaseActivity.ROUTER, router);
        ParroBaseActivity activity = launch(ParroBaseActivity.class, intent);
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemFragment && master(activity).getView() != null);
        CalendarItemFragment detail = (CalendarItemFragment) master(activity);
        StartApp.waitFor(() -> texts(detail).contains("Begeleiders"));
        // Of Groep 3's two parents one has answered, one has not.
        ViewGroup answers = detail.getView().findViewById(R.id.attend_component);
        // Child 6 of the attend component is a group whose second child shows a count, here 1.
        assertEquals("1", ((TextView) ((ViewGroup) answers.getChildAt(6)).getChildAt(1)).getText().toString());

        // Signed in as the teacher, child 0 opens the list of answers instead of giving an answer.
        answers.getChildAt(0).performClick();
        // The list holds the child (header) with its guardian's answer (row), laid out so that both bind.
        StartApp.waitFor(() -> master(activity) instanceof CalendarRsvpIdentityOverviewFragment && master(activity).getView() != null
                && texts(master(activity)).containsAll(List.of("Daan Bakker", "Pieter Bakker", "Komt")));
        // Back returns to the item screen. The wait checks the master pane again rather than
        // keeping the old fragment reference.
        activity.getOnBackPressedDispatcher().onBackPressed();
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemFragment && master(activity).getView() != null);

        // The item fragment is read from the master pane again and laid out before its resource
        // row is searched.
        CalendarItemFragment again = (CalendarItemFragment) master(activity);
        texts(again);
        row(again.getView().findViewById(R.id.resource_recycler), "Begeleiders").findViewById(R.id.resource_item_container).performClick();
        StartApp.waitFor(() -> master(activity) instanceof VolunteerOverviewFragment && master(activity).getView() != null
                && ((RecyclerView) master(activity).getView().findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        activity.getOnBackPressedDispatcher().onBackPressed();
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemFragment && master(activity).getView() != null);

        JobScreens.tap(activity, "Gesprek starten");
        StartApp.waitFor(() -> master(activity) instanceof ChatMessageOverviewFragment);
        // The chat started from the item is seen on the server as a room titled after the item.
        assertTrue(parentGet("chatroom").contains("\"title\":\"Schoolreisje\""));
    }

    private static <T extends Fragment> T step(SinglePaneActivity wizard, Class<T> type) throws InterruptedException {
        // Waits until the wizard's master pane holds a fragment of the given type with its view
        // built, then returns it cast. It serves both to reach a step and to confirm the current
        // one.
        StartApp.waitFor(() -> type.isInstance(master(wizard)) && master(wizard).getView() != null);
        return type.cast(master(wizard));
    }

    private static void next(SinglePaneActivity wizard) {
        // Clicks the wizard's action button and then runs the main-looper work it posted, so any
        // step change has happened before step or assertSame checks it.
        wizard.findViewById(R.id.action_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The teacher creates a plain calendar item with the wizard; without a title it goes no further. */
    @Test
    public void teacherCreatesAnItemWithTheWizard() throws Exception {
        signIn(TEACHER, TEACHER_PASSWORD, TEACHER_ROLE, true);
        ParroBaseActivity activity = mainScreen();
        CalendarItemOverviewFragment overview = calendarTab(activity);
        overview.getView().findViewById(R.id.add_agenda_item).performClick();
        // The tap only records an intent carrying an AddCalendarItemRouter; the wizard is then
        // launched from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getSerializableExtra("router") instanceof AddCalendarItemRouter);
        SinglePaneActivity wizard = launch(SinglePaneActivity.class, started);

        // Choosing the schedule option leads to the one-time-slot step.
        step(wizard, CalendarWizardOptionsFragment.class).getView().findViewById(R.id.option_schedule_container).performClick();
        CalendarWizardOneTimeSlotV1Fragment one = step(wizard, CalendarWizardOneTimeSlotV1Fragment.class);
        one.getView().findViewById(R.id.agenda_date).performClick();
        ShadowLooper.idleMainLooper();
        // The date dialog belongs to a DialogFragment tagged datePicker in the wizard's manager.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) wizard.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        DateTime day = DateTime.now().plusDays(5);
        // Joda months run from 1 to 12, while DatePickerDialog takes 0 to 11, hence the minus one:
        // a March date gives 3, which is passed as 2. Five days ahead keeps the date in the
        // future.
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // No title: the wizard stays on its first step.
        next(wizard);
        // assertSame proves that the same fragment instance is still shown, not just another one
        // of the same type.
        assertSame(one, master(wizard));
        ((EditText) one.getView().findViewById(R.id.subject)).setText("Kerstviering");
        next(wizard);

        RecipientSelectFragment recipients = step(wizard, RecipientSelectFragment.class);
        RecyclerView groups = recipients.getView().findViewById(R.id.groups_recycler);
        // Either lookup may find the group first, so a match in the recycler or anywhere in the
        // fragment ends the wait.
        StartApp.waitFor(() -> StartApp.texts(groups).contains("Groep 3") || texts(recipients).contains("Groep 3"));
        row(groups, "Groep 3").findViewById(R.id.group_item_container).performClick();
        next(wizard);
        step(wizard, CalendarWizardTwoFragment.class);
        next(wizard);
        step(wizard, CalendarWizardSendDateFragment.class);
        next(wizard);
        // After the last step the wizard finishes itself, and the server is then asked for events
        // with the new title.
        StartApp.waitFor(wizard::isFinishing);
        assertTrue(parentGet("event?type=event.RCalendarItemEvent").contains("\"title\":\"Kerstviering\""));
    }
}
