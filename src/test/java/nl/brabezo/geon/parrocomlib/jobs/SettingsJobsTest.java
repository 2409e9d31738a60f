package nl.brabezo.geon.parrocomlib.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.fragment.SettingsFragment;
import stubserver.StubRestSettings;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab and the screens it opens (J41, J38, J28, J39, J40, J34), against the stand-in server. */
public class SettingsJobsTest extends AppTestBase {

    private static final long TEACHER_ROLE = 101L;

    private StubServer server;
    private StubRestSettings state;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Signs the user in and opens the settings tab. */
    private ParroBaseActivity settings(String user) throws Exception {
        server = StartApp.startServer();
        state = StubRestSettings.of(server);
        ParroBaseActivity activity = StartApp.signIn(server, user);
        Fragment main = master(activity);
        TabLayout tabs = main.getView().findViewById(R.id.tablayout);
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SinglePaneActivity.class.getName(), intent.getComponent().getClassName());
        ParroBaseActivity activity = Robolectric.buildActivity(SinglePaneActivity.class, intent).setup().get();
        StartApp.waitFor(() -> master(activity) != null);
        return activity;
    }

    @Test
    public void teacherMarksEverythingReadAndFindsHelp() throws Exception {
        ParroBaseActivity activity = settings(StartApp.TEACHER);
        assertTrue(state.unreadTotal(TEACHER_ROLE) > 0);
        activity.findViewById(R.id.settings_markread_container).performClick();
        StartApp.waitFor(() -> state.unreadTotal(TEACHER_ROLE) == 0);

        activity.findViewById(R.id.settings_gettingstarted_container).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());

        activity.findViewById(R.id.settings_support_container).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertNotNull(support);
        System.out.println("SUPPORT " + support);
    }

    @Test
    public void teacherSetsSilentHoursAndDigestTime() throws Exception {
        ParroBaseActivity activity = settings(StartApp.TEACHER);
        activity.findViewById(R.id.settings_silentmode_container).performClick();
        StartApp.waitFor(() -> activity.findViewById(R.id.dnd_component) != null
                && activity.findViewById(R.id.dnd_component).getVisibility() == View.VISIBLE);
        ViewGroup dnd = activity.findViewById(R.id.dnd_component);
        ((CheckBox) ((ViewGroup) dnd.getChildAt(0)).getChildAt(0)).performClick();
        StartApp.waitFor(() -> state.doNotDisturb(TEACHER_ROLE) != null);
        assertEquals(8, state.doNotDisturb(TEACHER_ROLE).getMondayStart().getHourOfDay());
        ((CheckBox) ((ViewGroup) dnd.getChildAt(1)).getChildAt(0)).performClick();
        StartApp.waitFor(() -> state.doNotDisturb(TEACHER_ROLE).getTuesdayStart() != null);
        assertEquals(17, state.doNotDisturb(TEACHER_ROLE).getMondayEnd().getHourOfDay());
        ((CheckBox) ((ViewGroup) dnd.getChildAt(0)).getChildAt(0)).performClick();
        StartApp.waitFor(() -> state.doNotDisturb(TEACHER_ROLE).getMondayStart() == null);

        activity.findViewById(R.id.select_daily).performClick();
        StartApp.waitFor(() -> state.digest(StartApp.TEACHER) != null);
        System.out.println("SCREEN " + texts(activity));
    }

    @Test
    public void parentDeactivatesAccountFromMyAccount() throws Exception {
        ParroBaseActivity activity = settings(StartApp.PARENT);
        activity.findViewById(R.id.settings_profile_container).performClick();
        StartApp.waitFor(() -> activity.findViewById(R.id.deactivate) != null);
        System.out.println("SCREEN " + texts(activity));
        activity.findViewById(R.id.deactivate).performClick();
        ParroBaseActivity deactivate = follow(activity);
        System.out.println("SCREEN " + texts(deactivate));
        deactivate.findViewById(R.id.deactivate_button).performClick();
        StartApp.waitFor(() -> state.deactivated(StartApp.PARENT) != null);
    }
}
