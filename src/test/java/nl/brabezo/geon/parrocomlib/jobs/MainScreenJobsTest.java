/*
 * Robolectric tests of the main tab screen after StartApp.signIn, each against a fresh StubServer.
 * Tab badges are read from the bottom TabLayout and compared with the unread counts
 * StubRestAnnounce gives for the same role, so expectations follow the server's state. The groups
 * list, a teacher's group tabs and the system news screen are driven through JobScreens.
 * hidesRefreshArt checks the pull-to-refresh list only after all calls are done.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.pull2refresh.PullToRefreshView;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.fragment.AnnounceOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.SystemNewsFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutFragment;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;
import stubserver.StubRestAnnounce;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab screen and its counters, the groups list, the system news. */
public class MainScreenJobsTest extends AppTestBase {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns "" when the count view is not visible, so a hidden badge compares equal to an empty
     * one.
     */
    private static String badge(ParroBaseActivity main, int tab) {
        TabLayout tabs = ((TabLayoutBottomFragment) JobScreens.master(main)).getView().findViewById(R.id.tablayout);
        TextView count = tabs.getTabAt(tab).getCustomView().findViewById(R.id.items);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * The server's unread counts for a role; 301 is the parent role that JobScreens.serverCall
     * also sends.
     */
    private RUnreadCount serverCount(long role) {
        return StubRestAnnounce.unreadCount(server, role);
    }

    @Test
    public void mainScreenTabsCountWhatTheServerHasUnread() throws Exception {
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        RUnreadCount unread = serverCount(301);
        // The fourth tab must show no badge at all.
        String[] expected = {"" + unread.getNumberOfUnreadAnnouncements(), "" + unread.getNumberOfUnreadCalendarItems(),
                "" + unread.getNumberOfUnreadChatRooms(), ""};
        StartApp.waitFor(() -> badge(main, 0).equals(expected[0]) && badge(main, 1).equals(expected[1])
                && badge(main, 2).equals(expected[2]) && badge(main, 3).isEmpty());
        // The seeded parent has four unread announcements, so the badge must read exactly "4".
        assertEquals("4", badge(main, 0));

        // Reading a group's announcements lowers the groups tab once the server has them read.
        JobScreens.waitAndTap(main, "Groep 6");
        // Opening Groep 6 marks its announcements read, so the server count drops from 4 to 2.
        // Only then is the badge expected to follow.
        StartApp.waitFor(() -> serverCount(301).getNumberOfUnreadAnnouncements() == 2);
        main.onBackPressed();
        StartApp.waitFor(() -> badge(main, 0).equals("2"));
    }

    @Test
    public void groupsListOpensAGroupForParentAndTeacher() throws Exception {
        ParroBaseActivity parent = StartApp.signIn(server, StartApp.PARENT);
        StartApp.waitFor(() -> JobScreens.texts(parent).contains("Groep 3"));
        // A parent's list has no colleagues entry; a teacher's does, as the next test waits for.
        assertTrue(!JobScreens.texts(parent).contains("Collega's"));
        assertTrue(hidesRefreshArt(parent));
        JobScreens.tap(parent, "Groep 3");
        StartApp.waitFor(() -> JobScreens.master(parent) instanceof AnnounceOverviewFragment
                && JobScreens.texts(parent).contains("Morgen gymles: denken jullie aan de gymschoenen?"));
        assertTrue(hidesRefreshArt(parent));
        // Inside Groep 3 only that group's announcements show, not one from Groep 6.
        assertTrue(!JobScreens.texts(parent).contains("Groep 6 gaat vrijdag naar de bibliotheek."));
    }

    /**
     * The list on screen is opaque and, once loaded, no longer lowered for the spinner, so the
     * pull-to-refresh art drawn behind it shows only when it is pulled away.
     */
    static boolean hidesRefreshArt(ParroBaseActivity activity) throws InterruptedException {
        // Calls are waited for first, since the list is lowered for the spinner while it loads.
        JobScreens.waitForCalls();
        View list = JobScreens.master(activity).getView();
        android.graphics.drawable.Drawable background = list.findViewById(R.id.recycler).getBackground();
        // A missing background counts as not hiding the art.
        return background != null && background.getOpacity() == android.graphics.PixelFormat.OPAQUE
                && !((PullToRefreshView) list.findViewById(R.id.pulltorefresh)).isRefreshing();
    }

    @Test
    public void teacherOpensAGroupInItsTabs() throws Exception {
        ParroBaseActivity teacher = StartApp.signIn(server, StartApp.TEACHER);
        StartApp.waitFor(() -> JobScreens.texts(teacher).contains("Collega's"));
        JobScreens.tap(teacher, "Groep 6");
        StartApp.waitFor(() -> JobScreens.master(teacher) instanceof TabLayoutFragment
                && JobScreens.texts(teacher).contains("Huiswerk voor maandag: bladzijde 12 en 13 van het rekenboek."));
    }

    @Test
    public void systemNewsListsLoadsMoreAndClearsTheCounter() throws Exception {
        // Added to the news the seed already holds, for 27 in all, as the "Nieuws (27)" wait
        // shows.
        for (int i = 1; i <= 25; i++) {
            StubRestAnnounce.addNews(server, "Nieuwtje " + i, i);
        }
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        StartApp.waitFor(() -> !JobScreens.find(main.getWindow().getDecorView(), "Nieuws (27)").isEmpty());
        JobScreens.tap(main, "Nieuws");
        // The news opens in its own SinglePaneActivity, built here from the captured intent.
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(SinglePaneActivity.class.getName(), news.getComponent().getClassName());
        SinglePaneActivity screen = Robolectric.buildActivity(SinglePaneActivity.class, news).setup().get();
        StartApp.waitFor(() -> JobScreens.master(screen) instanceof SystemNewsFragment
                && JobScreens.texts(screen).contains("Nieuwtje 1"));
        // Showing the first page marks its 20 items read on the server, which leaves 27 − 20 = 7
        // unread.
        assertEquals(27 - 20, serverCount(301).getNumberOfUnreadSystemNewsItems());
        // The first page holds 20; scrolling to its end loads the rest, the oldest last.
        RecyclerView list = JobScreens.master(screen).getView().findViewById(R.id.recycler);
        // Each check scrolls further, so the list reaches its end and loads the next page.
        // Scrolling then repeats until the oldest items show.
        StartApp.waitFor(() -> {
            list.scrollBy(0, 2000);
            return JobScreens.texts(screen).contains("Meldingen instellen") && JobScreens.texts(screen).contains("Nieuw in de app");
        });
        assertTrue(!JobScreens.texts(screen).contains("Oudergesprekken plannen"));
        // Once every page has been shown, nothing is left unread.
        assertEquals(0, serverCount(301).getNumberOfUnreadSystemNewsItems());
    }
}
