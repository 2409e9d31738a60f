/*
 * Launches the main screen with a guardian account and checks that the bottom tab bar shows four
 * tabs, each with its custom header view, and that clicking a tab swaps the screen shown inside
 * the main fragment.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabLayoutBottomFragmentTest extends AppTestBase {

    @Test
    public void mainScreenShowsFourTabsAndSwapsTheTabScreen() {
        ParroBaseActivityTest.addGuardianAccount();
        ParroBaseActivity activity = ParroBaseActivityTest.launch(ParroBaseActivityTest.launcherIntent());

        TabLayoutBottomFragment mainScreen = (TabLayoutBottomFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.master_container);
        TabLayout tabLayout = mainScreen.getView().findViewById(R.id.tablayout);
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        assertEquals(4, tabLayout.getTabCount());
        for (int i = 0; i < 4; i++) {
            // A tab without a custom view would throw here, failing the test as surely as a
            // missing header.
            assertNotNull(tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_header));
        }

        // The first tab is shown at start.
        assertEquals(0, tabLayout.getSelectedTabPosition());
        assertTrue(innerFragment(mainScreen) instanceof GroupOverviewFragment);

        // screens and positions are read in pairs: tab 1 shows the calendar, 2 the chats, 3 the
        // settings, and going back to 0 shows the group overview again.
        Class<?>[] screens = {CalendarItemOverviewFragment.class, ChatRoomOverviewFragment.class,
                SettingsFragment.class, GroupOverviewFragment.class};
        int[] positions = {1, 2, 3, 0};
        for (int i = 0; i < positions.length; i++) {
            tabLayout.getTabAt(positions[i]).view.performClick();
            // Idling lets the fragment transaction for the tab commit before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(positions[i], tabLayout.getSelectedTabPosition());
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(innerFragment(mainScreen)));
        }
    }

    private static Fragment innerFragment(TabLayoutBottomFragment mainScreen) {
        // The tab screen sits in the main fragment's child manager, not in the activity's.
        return mainScreen.getChildFragmentManager().findFragmentById(R.id.inner_fragment);
    }
}
