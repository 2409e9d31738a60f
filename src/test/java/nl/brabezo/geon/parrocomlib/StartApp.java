/*
 * Drives the app end to end under Robolectric against a StubServer, as a user would. startServer
 * points Constants and every API dispenser at the server, launchLogin and signIn walk from the
 * launcher through the login screen and the browser redirect, and waitFor pumps the main looper
 * while network threads answer. texts and screenshot read back what the screen shows. The static
 * helpers are shared by other tests, which must call startServer before signIn and stop the server
 * when done.
 */
package nl.brabezo.geon.parrocomlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivityTest;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the stand-in server, as a user would: run with
 * {@code mvn -B test -Dtest=StartApp -Dstart.user=parent|teacher} (no user: the login-type screen).
 * It plays the browser's part of the login only, then leaves target/start-USER.png and prints the
 * texts on the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * signIn treats only this name as a teacher; any other name takes the parent path.
     */
    public static final String TEACHER = "anna.devries";
    public static final String PARENT = "pieter.bakker@mail.example";
    /**
     * Each waitFor gives up after 20 seconds.
     */
    private static final long TIMEOUT_MS = 20000;

    @Test
    public void start() throws Exception {
        // With the default empty value no one signs in and only the login screen is captured.
        String user = System.getProperty("start.user", "");
        StubServer server = startServer();
        try {
            // "teacher" picks TEACHER; any other non-empty value picks PARENT.
            Activity screen = user.isEmpty() ? launchLogin().get() : signIn(server, "teacher".equals(user) ? TEACHER : PARENT);
            screenshot(screen, new File("target/start-" + (user.isEmpty() ? "login" : user) + ".png"));
            for (String text : texts(screen.getWindow().getDecorView())) {
                System.out.println("SCREEN: " + text);
            }
        } finally {
            // The finally block stops the server even when sign-in times out, so it does not keep
            // running into the next test.
            server.stop();
        }
    }

    public static StubServer startServer() throws Exception {
        // The build has no google-services values, so the app's FirebaseApp.initializeApp finds no options.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("stub")
                    .setApiKey("A" + "b".repeat(38)).build());
        }
        StubServer server = new StubServer().start();
        // The dispensers are reset after the environment is set, so the clients they build next
        // use the server's URLs instead of ones kept from an earlier environment.
        Constants.setEnvironment(server.environment());
        RestApiDispenser.resetEnvironment();
        RestApiDispenserNoAuth.resetEnvironment();
        LoginApiDispenserNoAuth.resetEnvironment();
        LoginParentApiDispenserNoAuth.resetEnvironment();
        RestIdpApiDispenser.resetEnvironment();
        RestParnasSysApiDispenser.resetEnvironment();
        EnvironmentApiDispenser.resetEnvironment();
        return server;
    }

    /** The launcher, with no account, hands over to the login, which shows the login-type screen. */
    public static ActivityController<LoginActivity> launchLogin() {
        // With no account the launcher starts LoginActivity and finishes, as ParroBaseActivityTest
        // shows.
        ParroBaseActivity launcher = ParroBaseActivityTest.launch(ParroBaseActivityTest.launcherIntent());
        // Robolectric only records started activities; the intent is taken from the record and the
        // login activity built from it by hand.
        Intent login = shadowOf(launcher).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login).setup();
        // Idling runs the work the login posted during setup, so its first screen is in place when
        // this returns.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The real login flow for the user; returns the main screen once it shows. */
    public static ParroBaseActivity signIn(StubServer server, String user) throws Exception {
        ActivityController<LoginActivity> controller = launchLogin();
        LoginActivity login = controller.get();
        if (TEACHER.equals(user)) {
            // The teacher path needs one click; the parent path first waits for the username
            // field, which appears only after the parent button is clicked.
            login.findViewById(R.id.login_as_teacher).performClick();
        } else {
            login.findViewById(R.id.login_as_parent).performClick();
            waitFor(() -> login.findViewById(R.id.username_idp) != null);
            ((EditText) login.findViewById(R.id.username_idp)).setText(user);
            login.findViewById(R.id.login_parent).performClick();
        }
        // A one-element array lets the lambda store the intent it found; a local variable would
        // have to be effectively final.
        Intent[] tab = new Intent[1];
        // Each call pops an intent; intents without data are dropped, and only the one carrying
        // the authorization URL is kept.
        waitFor(() -> (tab[0] = shadowOf(login).getNextStartedActivity()) != null && tab[0].getData() != null);
        // The server answers the authorization URL for this user with the redirect a browser would
        // follow back to the app.
        String redirect = server.redirectFor(tab[0].getData().toString(), user);
        // The Custom Tab covered the login; the redirect comes back to the one instance (singleTask).
        controller.pause().stop();
        // The redirect arrives through newIntent on the same instance instead of a new activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        controller.restart().resume();
        Intent[] main = new Intent[1];
        // Started intents for other activities are popped and discarded until the one for
        // ParroBaseActivity appears.
        waitFor(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null
                && ParroBaseActivity.class.getName().equals(main[0].getComponent().getClassName()));
        ParroBaseActivity activity = Robolectric.buildActivity(ParroBaseActivity.class, main[0]).setup().get();
        // signIn returns only once the main screen's tab fragment sits in the master container.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.master_container) instanceof TabLayoutBottomFragment);
        return activity;
    }

    /** Runs the main looper while the OkHttp threads answer, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked after the condition, so the condition is always tried at least
        // once and a success right at the deadline still passes.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Callbacks that OkHttp threads post to the main thread run only when the looper is
            // idled, so each round idles before checking.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The 50 ms pause lets the network threads progress; at most about 400 rounds fit in
            // the 20-second limit.
            Thread.sleep(50);
        }
    }

    /** The texts of the visible TextViews, in view-tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, so nothing below it is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; buttons and edit fields count too, as they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the decor at exactly 1080 by 1920 before drawing gives the
        // picture that size whatever size the window had.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // mkdirs creates the target directory when it is missing; its result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
