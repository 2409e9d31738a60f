/*
 * Drives the timeslot appointment screens end to end against a stub server that each test starts
 * fresh and stops afterwards, along with every activity the test launched. Each test first builds
 * a timeslot item straight over the server's API with meeting. It then signs in as parent or
 * teacher and opens the item through the router a notification uses. It taps through the fragments
 * and polls the server until the expected commitment state appears. The helpers share the server
 * field and the launched list, and every test signs in before it calls open.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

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

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.CalendarItemTimeslotV2Fragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarTimeslotGuardianEditFragment;
import nl.brabezo.geon.parrocomlib.fragment.CalendarTimeslotTeacherDetailFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailBeheerFragment;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;
import nl.brabezo.geon.parrocomlib.router.ApplicationActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemTimeslotResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemType;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemVersionType;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.event.RGroupRecipient;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Timeslot appointments: a parent picks, moves and gives up a slot; the teacher reminds and closes. */
public class CalendarTimeslotJobsTest extends AppTestBase {

    StubServer server;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        // Activities are paused, stopped and destroyed in lifecycle order before the server itself
        // stops.
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * The boolean picks the teacher or the parent side of serverCall. The first four characters of
     * its reply are dropped, and callers read the rest as JSON.
     */
    String call(String method, String path, boolean teacher, String body) throws Exception {
        return JobScreens.serverCall(server, method, path, teacher, body).substring(4);
    }

    /** The item's resources as the role sees them. */
    private JsonNode resources(long event, boolean teacher) throws Exception {
        // Uses Jackson path, which never throws on a missing key, so an absent item gives a
        // missing node whose fields read as false or zero.
        return new ObjectMapper().readTree(call("GET", "event/" + event, teacher, null)).path("calendarItem").path("resources");
    }

    /** The teacher's parent-teacher meeting for group 3, with two slots of a quarter; returns its event id. */
    long meeting() throws Exception {
        // Defaults to an OPEN item of version V3.
        return meeting(RCalendarItemCommitmentStatus.OPEN);
    }

    long meeting(RCalendarItemCommitmentStatus status) throws Exception {
        return meeting(status, RCalendarItemVersionType.V3);
    }

    /**
     * Reads event 601 as the teacher and reuses it as a template. Its links and recipients are
     * cleared, a fresh TIMESLOT calendar item is attached, and one group recipient for the
     * template's own group is added back before posting.
     */
    long meeting(RCalendarItemCommitmentStatus status, RCalendarItemVersionType version) throws Exception {
        ObjectMapper mapper = JacksonObjectMapperFactory.getMapper();
        RCalendarItemEvent event = mapper.readValue(call("GET", "event/601", true, null), RCalendarItemEvent.class);
        event.getLinks().clear();
        event.getRecipients().clear();
        RCalendarItemPrimer item = new RCalendarItemPrimer();
        item.setType(RCalendarItemType.TIMESLOT);
        item.setVersionType(version);
        item.setTitle("Oudergesprekken");
        item.setCommitmentStatus(status);
        // Six days ahead at 15:00, and the 30-minute end matches the two slots below.
        DateTime start = DateTime.now().plusDays(6).withTime(15, 0, 0, 0);
        item.setStartDate(start);
        item.setEndDate(start.plusMinutes(30));
        // For i = 0 the slot runs 15:00 to 15:15; for i = 1 it runs plusMinutes(15) to
        // plusMinutes(30), so the last slot ends exactly at the item's end date.
        for (int i = 0; i < 2; i++) {
            RCalendarItemTimeslotResource slot = new RCalendarItemTimeslotResource();
            slot.setIndex(i);
            slot.setStartTime(start.plusMinutes(15 * i));
            slot.setEndTime(start.plusMinutes(15 * i + 15));
            item.getResources().add(slot);
        }
        event.setCalendarItem(item);
        RGroupRecipient recipient = new RGroupRecipient();
        recipient.setGroup(event.getGroup());
        event.getRecipients().add(recipient);
        // The POST body is a wrapper list holding this single event.
        LinkableWrapper<RCalendarItemEvent> posted = new LinkableWrapper<>();
        posted.add(event);
        String created = call("POST", "event", true, mapper.writeValueAsString(posted));
        // The new id is the first link id of the first item in the reply; if that path is missing,
        // asLong gives 0.
        return new ObjectMapper().readTree(created).path("items").path(0).path("links").path(0).path("id").asLong();
    }

    private static Fragment master(ParroBaseActivity activity) {
        // Null until a fragment has been placed in master_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    /** Opens the item as its notification does. */
    ParroBaseActivity open(long event) {
        // Only the start calendar item id is set on the router; setup then runs the activity
        // through create, start and resume.
        ApplicationActivityRouter router = new ApplicationActivityRouter(null);
        router.setStartCalendarItemId(event);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParroBaseActivity.class);
        intent.putExtra(ParroBaseActivity.ROUTER, router);
        ActivityController<ParroBaseActivity> controller = Robolectric.buildActivity(ParroBaseActivity.class, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Lays the screen out tall enough that whole lists show. */
    static List<String> texts(Fragment fragment) {
        // Measures the whole decor view at exactly 1080 by 8000 pixels and lays it out, so
        // RecyclerViews bind child rows for as many items as fit that height. Only the texts under
        // the fragment's own view are returned.
        View root = fragment.getActivity().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return StartApp.texts(fragment.getView());
    }

    private static View rowWith(RecyclerView list, int id, int index) {
        // Only children that contain the id are counted, so index refers to the matching rows, not
        // to all children. Only rows already laid out are seen, which is why callers call texts
        // first.
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View clickable = list.getChildAt(i).findViewById(id);
            if (clickable != null && found++ == index) {
                return clickable;
            }
        }
        // Fails the test when fewer than index + 1 rows carry the id.
        throw new AssertionError("no row " + index);
    }

    /**
     * The parent taps Daan, then a slot (or the chosen slot again to give it up); each tap goes to
     * the server at once. "Opslaan" keeps the choice and goes back; after giving up, back.
     */
    private void tapSlot(ParroBaseActivity activity, long event, int slot, boolean taken) throws Exception {
        // The overview must list the child before its first row is tapped.
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemTimeslotV2Fragment && master(activity).getView() != null
                && texts(master(activity)).contains("Daan Bakker"));
        RecyclerView children = master(activity).getView().findViewById(R.id.resource_recycler);
        rowWith(children, R.id.resource_item_container, 0).performClick();
        StartApp.waitFor(() -> master(activity) instanceof CalendarTimeslotGuardianEditFragment && master(activity).getView() != null);
        Fragment edit = master(activity);
        RecyclerView slots = edit.getView().findViewById(R.id.timeslot_recycler);
        // The texts call is there for its layout effect, which makes the slot list bind its rows.
        StartApp.waitFor(() -> texts(edit) != null && slots.getChildCount() > 0);
        rowWith(slots, R.id.resource_item_container, slot).performClick();
        // Polls the parent's view of the item until this slot's committed flag equals taken,
        // before the toolbar is touched.
        waitForSlot(event, slot, taken);
        View save = edit.getView().findViewById(R.id.toolbar).findViewById(R.id.action_button);
        // Saving waits for the button to become enabled; giving a slot up leaves with a back press
        // instead.
        if (taken) {
            StartApp.waitFor(save::isEnabled);
            save.performClick();
        } else {
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
        // Both paths end on the overview fragment, so the next call starts from the same screen.
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemTimeslotV2Fragment);
    }



    private void waitForSlot(long event, int slot, boolean committed) throws InterruptedException {
        StartApp.waitFor(() -> {
            try {
                // A slot index beyond the list reads as not committed.
                return resources(event, false).path(slot).path("committed").asBoolean() == committed;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so server errors are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
    }

    /** The parent's side: pick a slot for a child, change it, remove it. */
    @Test
    public void parentPicksChangesAndRemovesASlot() throws Exception {
        long event = meeting();
        StartApp.signIn(server, StartApp.PARENT);
        ParroBaseActivity activity = open(event);
        tapSlot(activity, event, 0, true);
        // Picking slot 1 while slot 0 is held moves the appointment, and the next line checks that
        // slot 0 was freed.
        tapSlot(activity, event, 1, true);
        waitForSlot(event, 0, false);
        // Tapping the chosen slot again gives it up.
        tapSlot(activity, event, 1, false);
        // Reads the calendar item id from the teacher's view of the event and expects the child
        // back in the item's uncommitted children.
        assertTrue(call("GET", "calendaritem/" + new ObjectMapper().readTree(call("GET", "event/" + event, true, null))
                .path("calendarItem").path("links").path(0).path("id").asText() + "/uncommittedchildren", true, null).contains("\"firstname\":\"Daan\""));
    }

    private void waitForItem(long event, String text) throws InterruptedException {
        StartApp.waitFor(() -> {
            try {
                // Matches against the raw reply text as the teacher sees it.
                return call("GET", "event/" + event, true, null).contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void confirm() {
        // Runs the pending main-thread work so the dialog exists, then presses its positive
        // button. The latest dialog must be an AppCompat AlertDialog or the cast fails.
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The teacher's side: the subscriptions are open; send a reminder now, close them. */
    @Test
    public void teacherOpensRemindsAndClosesSubscriptions() throws Exception {
        long event = meeting();
        StartApp.signIn(server, StartApp.TEACHER);
        ParroBaseActivity activity = open(event);
        // A one-element array lets the lambda hand the found fragment out.
        GPV3DetailBeheerFragment[] manage = new GPV3DetailBeheerFragment[1];
        // The managing fragment is a child of the master fragment, so it is searched in the
        // master's child fragment manager once the master is added.
        StartApp.waitFor(() -> master(activity) != null && master(activity).isAdded() && master(activity).getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof GPV3DetailBeheerFragment && (manage[0] = (GPV3DetailBeheerFragment) f).getView() != null));
        // Called only to lay the screen out so the buttons get measured.
        texts(manage[0]);
        StartApp.waitFor(() -> manage[0].getView().findViewById(R.id.remind_button).getVisibility() == View.VISIBLE);
        manage[0].getView().findViewById(R.id.remind_button).performClick();
        // The reminder is done once the item carries a string value for reminderScheduleDate.
        waitForItem(event, "\"reminderScheduleDate\":\"");

        manage[0].getView().findViewById(R.id.open_close_button).performClick();
        // The open/close button asks for confirmation before anything is sent.
        confirm();
        waitForItem(event, "\"commitmentStatus\":\"CLOSED\"");
    }

    /** A V2 item: Daan's parent has booked the first slot; the teacher opens that slot and saves it. The appointment stays. */
    @Test
    public void teacherSavesABookedSlotAndItStays() throws Exception {
        long event = meeting(RCalendarItemCommitmentStatus.OPEN, RCalendarItemVersionType.V2);
        // Read as the parent, so the commitment below is posted from the parent's side.
        JsonNode item = new ObjectMapper().readTree(call("GET", "event/" + event, false, null)).path("calendarItem");
        // Commits child 201 to the first resource, using the calendar item id and the resource id
        // taken from their first links.
        call("POST", "calendaritem/" + item.path("links").path(0).path("id").asText() + "/resource/"
                + item.path("resources").path(0).path("links").path(0).path("id").asText() + "/commitment", false,
                "{\"items\":[{\"$type\":\"calendar.RCalendarItemTimeslotResourceCommitment\",\"child\":{\"$type\":\"identity.RGuardianChildPrimer\","
                        + "\"links\":[{\"id\":201,\"rel\":\"self\",\"href\":\"/child/201\"}],\"firstname\":\"Daan\",\"surname\":\"Bakker\"}}]}");

        // The teacher signs in only after the booking exists, so the screen loads with it.
        StartApp.signIn(server, StartApp.TEACHER);
        ParroBaseActivity activity = open(event);
        StartApp.waitFor(() -> master(activity) instanceof CalendarItemTimeslotV2Fragment && master(activity).getView() != null
                && texts(master(activity)).contains("Daan Bakker"));
        rowWith(master(activity).getView().findViewById(R.id.resource_recycler), R.id.resource_item_container, 0).performClick();
        StartApp.waitFor(() -> master(activity) instanceof CalendarTimeslotTeacherDetailFragment && master(activity).getView() != null);
        master(activity).getView().findViewById(R.id.toolbar).findViewById(R.id.action_button).performClick();
        // Lets the save request finish before the server is read.
        JobScreens.waitForCalls();
        JsonNode slot = resources(event, true).path(0);
        // On failure the message shows the slot's JSON.
        assertTrue(slot.toString(), slot.path("committed").asBoolean() && slot.toString().contains("\"firstname\":\"Daan\""));
    }
}
