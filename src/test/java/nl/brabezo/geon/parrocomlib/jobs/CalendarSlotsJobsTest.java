package nl.brabezo.geon.parrocomlib.jobs;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetFragment;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3DetailTimeSlotsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Timeslot appointments (J25), the teacher's side: the slots, the send dates, the item's details and recipients. */
public class CalendarSlotsJobsTest extends AppTestBase {

    /** The parent-teacher meeting of CalendarTimeslotJobsTest, its server calls and how it opens. */
    private final CalendarTimeslotJobsTest meeting = new CalendarTimeslotJobsTest();

    @Before
    public void startServer() throws Exception {
        meeting.startServer();
    }

    @After
    public void stopServer() {
        meeting.stopServer();
    }

    /** The first fragment of the type anywhere on the activity's screens, once its view is there. */
    private static <T extends Fragment> T find(ParroBaseActivity activity, Class<T> type) throws InterruptedException {
        List<Fragment> found = new ArrayList<>();
        StartApp.waitFor(() -> {
            found.clear();
            collect(activity.getSupportFragmentManager().getFragments(), type, found);
            return !found.isEmpty();
        });
        return type.cast(found.get(0));
    }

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
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitForSlots(long event, int count, String text) throws InterruptedException {
        StartApp.waitFor(() -> {
            try {
                JsonNode slots = meeting.resources(event, true);
                return slots.size() == count && slots.toString().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** J25: the teacher adds a slot below the day's last one, makes the middle one a break, deletes the new one. */
    @Test
    public void teacherAddsChangesAndDeletesASlot() throws Exception {
        long event = meeting.meeting();
        StartApp.signIn(meeting.server, StartApp.TEACHER);
        ParroBaseActivity activity = meeting.open(event);
        GPV3DetailTimeSlotsFragment day = find(activity, GPV3DetailTimeSlotsFragment.class);
        // Rows: the day's (hidden) header, "add above", 15:00, 15:15, "add below".
        row(day, 4).findViewById(R.id.date_header).performClick();
        waitForSlots(event, 3, "\"endTime\":\"");
        assertEquals(3, meeting.resources(event, true).size());

        row(day, 3).findViewById(R.id.item_icon).performClick();
        waitForSlots(event, 3, "\"coffeeBreak\":true");
        row(day, 4).findViewById(R.id.item_icon).performClick();
        waitForSlots(event, 2, "\"coffeeBreak\":true");

        // A day more: the sheet offers the next weekday 17:00-19:00, eight slots of a quarter; then that day goes again.
        row(day, 1).findViewById(R.id.add_day).performClick();
        find(activity, GPV3BottomSheetFragment.class).getView().findViewById(R.id.action_button).performClick();
        waitForSlots(event, 10, "T17:00:00");
        GPV3DetailTimeSlotsFragment[] second = new GPV3DetailTimeSlotsFragment[1];
        StartApp.waitFor(() -> {
            List<Fragment> days = new ArrayList<>();
            collect(activity.getSupportFragmentManager().getFragments(), GPV3DetailTimeSlotsFragment.class, days);
            days.removeIf(f -> !CalendarTimeslotJobsTest.texts(f).contains("17:00 - 17:15"));
            return !days.isEmpty() && (second[0] = (GPV3DetailTimeSlotsFragment) days.get(0)) != null;
        });
        row(second[0], 10).findViewById(R.id.add_day).performClick();
        waitForSlots(event, 2, "\"coffeeBreak\":true");
    }
}
