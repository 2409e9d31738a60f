/*
 * Drives the app's group screens end to end under Robolectric against a stub server. Each test
 * starts the server, signs in as a teacher or a parent, taps views found by their visible text and
 * waits for the screen to change. Screens the app opens as new activities are caught from the
 * starting activity's shadow and checked for the expected router. They are then built by hand from
 * the same intent, and their result is handed back to the main screen with receiveResult. Bottom
 * sheets are reached through the latest dialog, and the server is kept in a field so the
 * after-method can stop it.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.SinglePaneActivity;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnParnassysSyncEvent;
import nl.brabezo.geon.parrocomlib.fragment.GroupChildOverviewFragment;
import nl.brabezo.geon.parrocomlib.router.AddGroupRouter;
import nl.brabezo.geon.parrocomlib.router.AdminActivityRouter;
import nl.brabezo.geon.parrocomlib.router.BulkInviteActivityRouter;
import nl.brabezo.geon.parrocomlib.router.InviteActivityRouter;
import nl.brabezo.geon.restcontract.model.identity.RGroupChild;
import nl.brabezo.geon.restcontract.model.identity.RInviteStatus;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.texts;
import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's children and parents, invites, groups by code, the import from and the matching with the school administration. */
@Config(qualifiers = "h2000dp")
public class GroupJobsTest extends AppTestBase {

    /**
     * Stays null until a test starts the server, so stopServer has to check for null.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The children of Groep 6 with the share of reachable ones; a child's parent invited, the page reloaded with one settings row; the bulk invite, whose note names a parent without e-mail; the colleagues. */
    @Test
    public void teacherInvitesParentsOfGroupChildren() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        openGroupPage(main, "Groep 6");
        // Both texts are waited for together, so the check on the second child below can run
        // without a wait of its own.
        waitFor(() -> shows(main, "Noah Smit") && shows(main, "50% gekoppeld"));
        assertTrue(shows(main, "Emma Bakker"));

        // A child without a parent opens the invite screen, where the administration's guardians can be invited.
        click(main, "Noah Smit");
        // nextStarted also asserts that the intent carries an InviteActivityRouter, so a tap that
        // opened any other screen fails here.
        ShadowActivity.IntentForResult inviteIntent = nextStarted(main, InviteActivityRouter.class);
        // Robolectric does not run the started activity by itself. Building it from the captured
        // intent is what lets the test drive the invite screen.
        SinglePaneActivity invite = Robolectric.buildActivity(SinglePaneActivity.class, inviteIntent.intent).setup().get();
        waitFor(() -> shows(invite, "Fatima Smit") && shows(invite, "Kees Smit"));
        // clickIn climbs from the guardian's name to the first ancestor that holds the
        // delete_button id, then taps that button in the same row.
        clickIn(invite, "Fatima Smit", R.id.delete_button);
        ShadowActivity inviteShadow = shadowOf(invite);
        // The result intent stays null until the invite screen has set its result, so reading it
        // before this wait could throw.
        waitFor(() -> inviteShadow.getResultIntent() != null);
        RGroupChild changed = (RGroupChild) inviteShadow.getResultIntent().getSerializableExtra(GroupChildOverviewFragment.UPDATED_GROUPCHILD);
        assertEquals(RInviteStatus.INVITED, changed.getInviteStatus());
        assertEquals(1, changed.getInviteNumberOfGuardians());
        // Handing the result back to the main screen is what makes the group page reload with the
        // changed child.
        shadowOf(main).receiveResult(inviteIntent.intent, inviteShadow.getResultCode(), inviteShadow.getResultIntent());
        // The page reloaded with the changed child still has one settings row.
        ShadowLooper.idleMainLooper();
        // frequency counts exact matches among every text in the window. A reload that added a
        // second settings row would count 2 and fail.
        assertEquals(1, Collections.frequency(texts(main.getWindow().getDecorView()), "Meldingen voor deze groep"));

        // Inviting the others at once: the bulk invite sheet, from the group's "connect" button.
        clickIn(main, "50% gekoppeld", R.id.action_button);
        ShadowActivity.IntentForResult bulkIntent = nextStarted(main, BulkInviteActivityRouter.class);
        SinglePaneActivity bulk = Robolectric.buildActivity(SinglePaneActivity.class, bulkIntent.intent).setup().get();
        waitFor(() -> shows(bulk, "Noah Smit"));
        // A parent without an e-mail address can't be picked; the note names him.
        click(bulk, "Kees Smit");
        // getLatestPopupWindow returns the popup the application showed most recently, here the
        // note shown after tapping the parent without an e-mail address.
        PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(List.of("Van Kees Smit is geen e-mailadres bekend. Vul het in de leerlingadministratie in."), texts(note.getContentView()));
        click(bulk, "Uitnodigen");
        // The screen closes itself once the invite has gone through, and only then is its result
        // code read.
        waitFor(bulk::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bulk).getResultCode());

        // The colleagues group lists the school's other teachers.
        main.onBackPressed();
        openGroupPage(main, "Collega's");
        waitFor(() -> shows(main, "Bram Jansen"));
    }

    /** A signed-in parent adds Groep 8 with the invite code from school; a wrong code is refused, a short one not sent. */
    @Test
    public void parentAddsGroupByInviteCode() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        waitFor(() -> shows(main, "Groep 6"));
        main.findViewById(R.id.add_group_button).performClick();
        ShadowActivity.IntentForResult started = nextStarted(main, AddGroupRouter.class);
        SinglePaneActivity add = Robolectric.buildActivity(SinglePaneActivity.class, started.intent).setup().get();
        JobScreens.type(add, R.id.group_code, "SEMB8");
        add.findViewById(R.id.next).performClick();
        // Read at once, without waitFor: the progress view still GONE right after the tap means
        // the short code was not sent.
        assertEquals(View.GONE, add.findViewById(R.id.progress).getVisibility());

        JobScreens.type(add, R.id.group_code, "XXXX9999");
        add.findViewById(R.id.next).performClick();
        waitFor(() -> shows(add, "Deze code is niet geldig."));
        // A refused code leaves the screen open, so the same activity takes the next code.
        assertFalse(add.isFinishing());

        JobScreens.type(add, R.id.group_code, "SEMB8G24");
        add.findViewById(R.id.next).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result intent is null here. Only RESULT_OK goes back, and the list is expected to
        // reload and show the new group.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> shows(main, "Groep 8"));

        // One code is one invitation: used, it is refused; the seed's other code and the one a
        // teacher's invite just handed out each connect the parent to their child.
        SinglePaneActivity used = addGroup(main, "SEMB8G24");
        waitFor(() -> shows(used, "Deze code is niet geldig."));
        // The second code comes from JobScreens.invite at run time, so it is one the server has
        // just handed out.
        for (String each : new String[] {"NOAH-G6-2024", JobScreens.invite(server, 401, 203, 803)}) {
            // Each addGroup builds a new add-group screen; its finishing is the sign that the code
            // was accepted.
            waitFor(addGroup(main, each)::isFinishing);
        }
        // The parent's own account, read from the server, must name both children. This shows the
        // codes linked the parent to each child.
        String me = JobScreens.serverCall(server, "GET", "me", false, null);
        // The server's reply is the assertion message, so a failure prints what the account held.
        assertTrue(me, me.contains("Noah") && me.contains("Lotte"));
    }

    /** The add-group screen, opened from the group list, with the code sent. */
    private static SinglePaneActivity addGroup(ParroBaseActivity main, String code) throws InterruptedException {
        main.findViewById(R.id.add_group_button).performClick();
        // nextStarted takes started activities off the shadow's queue until it reaches a
        // SinglePaneActivity, so each call picks up the screen this click opened.
        SinglePaneActivity add = Robolectric.buildActivity(SinglePaneActivity.class, nextStarted(main, AddGroupRouter.class).intent).setup().get();
        JobScreens.type(add, R.id.group_code, code);
        add.findViewById(R.id.next).performClick();
        // Returned unfinished: callers wait on it either for the refusal text or for isFinishing.
        return add;
    }

    /** A parent leaves Groep 3 from the group's menu; the group list no longer shows it. */
    @Test
    public void parentLeavesGroup() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.PARENT);
        waitFor(() -> shows(main, "Groep 3"));
        click(main, "Groep 3");
        // menuItem rebuilds the options menu on every call, so this wait polls until the group's
        // menu holds the leave item.
        waitFor(() -> menuItem(main, "Groep verlaten") != null);
        shadowOf(main).clickMenuItem(menuItem(main, "Groep verlaten").getItemId());
        // The latest dialog is the confirmation the menu action just opened. The cast requires it
        // to be an androidx AlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Also waiting for the remaining group keeps a list that has not loaded yet from passing
        // the check that Groep 3 is gone.
        waitFor(() -> shows(main, "Groep 6") && !shows(main, "Groep 3"));
    }

    /** A teacher imports Groep 5 from the school administration; the import is followed to its end, then the sync runs. */
    @Test
    public void teacherImportsGroupsFromAdministration() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        waitFor(() -> shows(main, "Groep 6"));
        main.findViewById(R.id.add_group_button).performClick();
        ShadowActivity.IntentForResult started = nextStarted(main, AdminActivityRouter.class);
        SinglePaneActivity admin = Robolectric.buildActivity(SinglePaneActivity.class, started.intent).setup().get();
        waitFor(() -> shows(admin, "Groep 5"));
        // The group that already exists must not be offered for import.
        assertFalse(shows(admin, "Groep 3"));
        click(admin, "Groep 5");
        click(admin, "Importeren");
        waitFor(admin::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        // Checked right after receiveResult: the result alone does not add the group, which
        // appears only once the import has run to its end.
        assertFalse(shows(main, "Groep 5"));
        waitFor(() -> {
            // Each poll moves the main looper's clock on by a second. This runs work posted with a
            // delay, which a plain idle would never reach.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shows(main, "Groep 5");
        });

        // The periodic sync, which the main screen posts when Remote Config turns migration on (its
        // stand-in only serves the defaults, where it is off), runs as a process too; its end is kept.
        BusProvider.getInstance().post(new OnParnassysSyncEvent());
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The stored sync time stays null until the sync has finished and kept its end.
            return Constants.getSynchronizedBefore() != null;
        });
    }

    /** From the settings, the teacher matches Groep 3's unmatched parent to the administration's guardian. */
    @Test
    public void teacherMatchesParentToAdministration() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        openMigrateSheet(main);
        waitFor(() -> sheetShows("Groep 3"));
        tap(sheet(), "Groep 3");
        // Name and e-mail are one text joined by a newline, and find needs the exact text, so the
        // whole string is given.
        waitFor(() -> sheetShows("Hans Visser\nhans.visser@mail.example") && sheetShows("Staat niet in de leerlingadministratie"));
        assertTrue(sheetShows("Lotte Visser"));
        // The administration's Sanne Visser, not the parent's own name above the choices.
        tap(sheet(), "Sanne Visser\nsanne.visser@mail.example");
        // The next_group button appears in the sheet once the group's matching is done.
        waitFor(() -> sheetView(R.id.next_group) != null);

        // Matched: the parent no longer holds up the group's children page; Lotte opens her invite screen.
        ShadowDialog.getLatestDialog().dismiss();
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(0).view.performClick();
        openGroupPage(main, "Groep 3");
        waitFor(() -> shows(main, "Lotte Visser"));
        click(main, "Lotte Visser");
        // Only the screen is checked: nextStarted fails unless the tap opened a screen with an
        // InviteActivityRouter.
        nextStarted(main, InviteActivityRouter.class);
    }

    /** Matching from settings: Groep 6 has no parent left to match, so the sheet goes straight to the group's end. */
    @Test
    public void teacherMatchesAGroupWithNoParentsLeft() throws Exception {
        server = StartApp.startServer();
        openMigrateSheet(StartApp.signIn(server, StartApp.TEACHER));
        waitFor(() -> sheetShows("Groep 6"));
        tap(sheet(), "Groep 6");
        // With no parent to match, the group's end button shows without any choice being tapped.
        waitFor(() -> sheetView(R.id.next_group) != null);
    }

    /** From the settings tab, the teacher opens the matching sheet and starts it. */
    private static void openMigrateSheet(ParroBaseActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(3).view.performClick();
        // The settings content is built after the tab click, so the container is waited for before
        // it is tapped.
        waitFor(() -> main.findViewById(R.id.settings_premigrate_container) != null);
        main.findViewById(R.id.settings_premigrate_container).performClick();
        // The start button lives in the sheet's own window, not the activity's, so it is looked up
        // through sheetView.
        waitFor(() -> sheetView(R.id.start_migrate) != null);
        sheetView(R.id.start_migrate).performClick();
    }

    /** From a child: Lotte's parent is not in the administration ("other"); then her invite screen opens. */
    @Test
    public void teacherMatchesParentAsOther() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        openGroupPage(main, "Groep 3");
        waitFor(() -> shows(main, "Lotte Visser"));
        // The sheet matches within the group the page has from the server by then.
        JobScreens.waitForCalls();
        click(main, "Lotte Visser");
        waitFor(() -> sheetView(R.id.start_migrate) != null);
        sheetView(R.id.start_migrate).performClick();
        waitFor(() -> sheetShows("Staat niet in de leerlingadministratie"));
        tap(sheet(), "Staat niet in de leerlingadministratie");
        waitFor(() -> sheetView(R.id.next_group) != null);
        // The tap on next_group is what opens Lotte's invite screen, which nextStarted then
        // checks.
        sheetView(R.id.next_group).performClick();
        nextStarted(main, InviteActivityRouter.class);
    }

    // ------------------------------------------------------------------------------- helpers

    /** Taps the group in the group list, then the group's second tab (children or colleagues). */
    private static void openGroupPage(ParroBaseActivity main, String group) throws InterruptedException {
        waitFor(() -> shows(main, group));
        click(main, group);
        // The group page is a new view tree, so its tab layout is waited for before its second tab
        // is tapped.
        waitFor(() -> main.findViewById(R.id.tablayout) != null);
        TabLayout tabs = main.findViewById(R.id.tablayout);
        tabs.getTabAt(1).view.performClick();
    }

    private static ShadowActivity.IntentForResult nextStarted(Activity activity, Class<?> routerClass) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled, since a local captured by
        // a lambda must be effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Activities started before (the main screen's own) are passed over.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null
                && SinglePaneActivity.class.getName().equals(started[0].intent.getComponent().getClassName()));
        // The router extra decides which screen SinglePaneActivity shows, so it tells apart
        // screens that share the activity class.
        assertTrue(routerClass.isInstance(started[0].intent.getSerializableExtra(ParroBaseActivity.ROUTER)));
        return started[0];
    }

    /**
     * Matches substrings of any text in the window, so a longer text that holds the given one also
     * counts. find, used for taps, needs an exact match.
     */
    static boolean shows(Activity activity, String text) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        for (String each : texts) {
            if (each.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view that shows the text, or the row or button around it that takes the tap. */
    static void click(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The message lists every text under the root, so a failed tap shows what was on
            // screen instead.
            throw new AssertionError("No view shows " + text + " in " + texts(root));
        }
        // Climbs to the first clickable ancestor but stops below a RecyclerView, so the tap lands
        // on the row and never on the list itself.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted to the main looper before the caller looks at the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /** The window of the bottom sheet that shows, or null. */
    private static View sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also null once the latest dialog is no longer showing, so waits on sheetShows cannot
        // pass on a closed sheet.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    private static View sheetView(int id) {
        return sheet() == null ? null : sheet().findViewById(id);
    }

    private static boolean sheetShows(String text) {
        return sheet() != null && find(sheet(), text) != null;
    }

    private static MenuItem menuItem(ParroBaseActivity activity, String title) {
        // Invalidating the menu and idling rebuilds it, so items added after the group loaded are
        // seen. getOptionsMenu is null until a menu was built.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            return null;
        }
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the title's characters, so a styled CharSequence title still
            // matches the plain string.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Taps the view with the id in the row that shows the text. */
    static void clickIn(Activity activity, String text, int id) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The first ancestor whose subtree holds the id is the row that contains both the text and
        // the button. The text must be shown, because the climb starts from find's result.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with its subtree, so text in gone or
        // invisible parts is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first in child order: the first exact match wins, even when the same text appears
        // again further on.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
