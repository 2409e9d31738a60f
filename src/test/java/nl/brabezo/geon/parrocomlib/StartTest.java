/*
 * Signs in as the seeded parent and as the seeded teacher through StartApp and checks that the
 * main screen lists both "Groep 3" and "Groep 6"; the server is stopped even when a check fails.
 */
package nl.brabezo.geon.parrocomlib;

import org.junit.Test;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    private static void signsInToSeededGroups(String user) throws Exception {
        StubServer server = StartApp.startServer();
        try {
            android.view.View decor = StartApp.signIn(server, user).getWindow().getDecorView();
            // The groups arrive asynchronously, so the test waits for both names; waitFor fails
            // after its time limit.
            StartApp.waitFor(() -> StartApp.texts(decor).contains("Groep 3") && StartApp.texts(decor).contains("Groep 6"));
            List<String> texts = StartApp.texts(decor);
            // The message lists every text on the screen, showing what was there instead.
            assertTrue(texts.toString(), texts.contains("Groep 3") && texts.contains("Groep 6"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void parentSignsInToTheMainScreen() throws Exception {
        signsInToSeededGroups(StartApp.PARENT);
    }

    @Test
    public void teacherSignsInToTheMainScreen() throws Exception {
        signsInToSeededGroups(StartApp.TEACHER);
    }
}
