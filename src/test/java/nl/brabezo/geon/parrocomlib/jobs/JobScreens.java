/*
 * Helpers the job tests share to read and drive the screens of a Robolectric activity and to reach
 * the StubServer directly. find walks the view tree and serves tap, waitAndTap and item. Those
 * helpers climb from the matched text view to the parent that takes the tap, or to the
 * RecyclerView row. tapInPopup does the same across every window root, so popup menus are reached
 * too. waitForCalls joins the app's HTTP client with the main looper, while serverCall and invite
 * go to the server over plain HTTP, outside the app, to set up or check its state.
 */
package nl.brabezo.geon.parrocomlib.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import stubserver.StubRestAnnounce;
import stubserver.StubServer;

/** What the announcement job tests look for on a screen and tap, as a user would. */
final class JobScreens {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private JobScreens() {
    }

    /**
     * Null when the container holds no fragment; tests check its type to know which screen shows.
     */
    static Fragment master(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.master_container);
    }

    static List<String> texts(FragmentActivity activity) {
        return StartApp.texts(activity.getWindow().getDecorView());
    }

    /** The visible views whose text starts with the given text, in view-tree order. */
    static List<TextView> find(View view, String text) {
        List<TextView> found = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so neither it nor its children can
        // match.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Matching is by prefix, so "Nieuws" also finds "Nieuws (27)". A view is checked before
        // its children, which keeps the list in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Taps the first view showing the text, or the nearest parent that takes taps. */
    static void tap(FragmentActivity activity, String text) {
        // Throws IndexOutOfBoundsException when nothing shows the text; callers that cannot be
        // sure the text is there use waitAndTap.
        View view = find(activity.getWindow().getDecorView(), text).get(0);
        // A text inside a row seldom has its own listener, so the walk climbs to the first
        // ancestor that has one. If none has one, it stops at the top view and taps that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Types the text into the field as the keyboard does, over what it holds. */
    static void type(android.app.Activity activity, int id, String text) {
        android.widget.EditText field = activity.findViewById(id);
        // Focus and select-all come first so the committed text replaces the whole content instead
        // of being inserted at the cursor.
        field.requestFocus();
        field.selectAll();
        // Committing through an input connection goes the way a keyboard does, so watchers and
        // filters run as for typed text; cursor position 1 puts the cursor after it.
        field.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(text, 1);
    }

    /** Waits until no call to the server is under way and the app has handled the answers. */
    static void waitForCalls() throws InterruptedException {
        // The running count reaches zero when the calls end, but their answers may still be posted
        // to the main thread. Idling the main looper afterwards runs those before the test looks.
        StartApp.waitFor(() -> nl.brabezo.geon.parrocomlib.RestApiDispenser.getHttpClient().dispatcher().runningCallsCount() == 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Waits until the text shows, then taps it. */
    static void waitAndTap(FragmentActivity activity, String text) throws InterruptedException {
        StartApp.waitFor(() -> !find(activity.getWindow().getDecorView(), text).isEmpty());
        tap(activity, text);
    }

    /** Taps the row showing the text in the popup menu that is open (a window of its own). */
    @SuppressWarnings("unchecked")
    static void tapInPopup(String text) throws Exception {
        // Idling first lets a popup that was just requested get shown and get its own window.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The popup's window is not under the activity's decor view; WindowManagerGlobal keeps
        // every window root in mViews, read here by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // Copied, so the loop is unaffected if windows come or go while it runs.
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        // Searched from the last root back, so the newest window, the open popup, is found before
        // the activity behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<TextView> found = find(roots.get(i), text);
            if (found.isEmpty()) {
                continue;
            }
            View row = found.get(0);
            // performItemClick needs the row that is the list's direct child and its position,
            // which the inner text view alone would not give.
            while (!(row.getParent() instanceof android.widget.AdapterView)) {
                row = (View) row.getParent();
            }
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            return;
        }
        throw new AssertionError("No popup shows " + text);
    }

    /** The announcement as the server keeps it, or null. */
    static RAnnouncementEvent announcement(StubServer server, long group, long id) {
        // Linear search over the group's announcements as the server holds them; null when no id
        // matches, which lets a test check a deletion.
        for (RAnnouncementEvent event : StubRestAnnounce.announcements(server, group)) {
            if (event.self().getId() == id) {
                return event;
            }
        }
        return null;
    }

    /** The item view of the announcement showing the text. */
    static View item(FragmentActivity activity, String contents) {
        // Throws like tap when nothing shows the text; the climb stops at the RecyclerView's
        // direct child, the adapter's item view.
        View view = find(activity.getWindow().getDecorView(), contents).get(0);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * As the teacher's invite screen does it: the school administration's guardian is invited
     * for the group's child; the invite code that the mail to the guardian holds.
     */
    static String invite(StubServer server, long group, long child, long guardian) throws Exception {
        // serverCall answers "status body"; substring(4) drops the three-digit status and its
        // space, so "200 {...}" becomes "{...}".
        String children = serverCall(server, "GET", "group/" + group + "/groupchild", true, null).substring(4);
        for (JsonNode each : new ObjectMapper().readTree(children).path("items")) {
            for (JsonNode link : each.path("links")) {
                // An item's first link carries the child id. Only when it matches is that item's
                // KOPPELING link used: its href, without the leading slash, is the base of the
                // invite call.
                if (each.path("links").path(0).path("id").asLong() == child && Link.KOPPELING.equals(link.path("rel").asText())) {
                    String sent = serverCall(server, "POST", link.path("href").asText().substring(1) + "/guardianinvite?guardian=" + guardian, true, null);
                    // A 204 means the invite was made, and the code is then read from the server's
                    // accounts. Any other answer moves on to the next link.
                    if (sent.startsWith("204")) {
                        return server.getAccounts().inviteCode(child);
                    }
                }
            }
        }
        // Reached when no item links the child or no invite call answered 204.
        throw new AssertionError("No invite for child " + child + " in " + children);
    }

    /**
     * The server's answer to a call as the seeded teacher (role 101) or parent (role 301), its own
     * state read back: the status code, a space, the body.
     */
    static String serverCall(StubServer server, String method, String path, boolean teacher, String body) throws Exception {
        // path is relative to /rest/v1/, so "group/402/groupchild" goes to the base URL plus
        // /rest/v1/group/402/groupchild.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/rest/v1/" + path).openConnection();
        connection.setRequestMethod(method);
        // Basic auth as the seeded teacher or parent, with the role header choosing which of the
        // account's roles makes the call.
        String user = teacher ? StartApp.TEACHER + ":Regenboog-2024" : StartApp.PARENT + ":Ouder-2024";
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("parro-Authorization-Role", teacher ? "101" : "301");
        // Output is only enabled when there is a body, so a null body sends none.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream at status 400 and up, so those answers come
        // from the error stream. Either way the status leads the string, as in "404 {...}".
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
