package nl.brabezo.geon.parrocomlib.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StartApp;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.fragment.ChatMessageOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.ChatRoomOverviewFragment;
import nl.brabezo.geon.parrocomlib.fragment.TabLayoutBottomFragment;
import stubserver.StubRestChat;
import stubserver.StubServer;

import static nl.brabezo.geon.parrocomlib.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat jobs (J29-J31, J30b, J43) against the stand-in server. */
public class ChatJobsTest extends AppTestBase {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** J30: the chat tab lists the rooms; a room opens, loads its messages and sends a text. */
    @Test
    public void chatTabOpensARoomAndSendsAMessage() throws Exception {
        server = StartApp.startServer();
        ParroBaseActivity main = StartApp.signIn(server, StartApp.TEACHER);
        ChatRoomOverviewFragment rooms = openChatTab(main);
        waitFor(() -> find(rooms.getView(), "Pieter Bakker") != null);
        click(find(rooms.getView(), "Pieter Bakker"));
        ChatMessageOverviewFragment chat = (ChatMessageOverviewFragment) waitForMaster(main, ChatMessageOverviewFragment.class);
        waitFor(() -> find(chat.getView(), "Hij heeft zijn leesboek op school laten liggen.") != null);

        ((EditText) chat.getView().findViewById(R.id.chat_message)).setText("Fijn, dank je wel!");
        chat.getView().findViewById(R.id.send_chat_button).performClick();
        waitFor(() -> lastText(701).equals("Fijn, dank je wel!"));
        waitFor(() -> find(chat.getView(), "Fijn, dank je wel!") != null);
    }

    // ------------------------------------------------------------------------------- helpers

    private String lastText(long room) {
        return String.valueOf(StubRestChat.lastText(server.getStore(), room));
    }

    static ChatRoomOverviewFragment openChatTab(ParroBaseActivity main) throws InterruptedException {
        TabLayoutBottomFragment tabs = (TabLayoutBottomFragment) main.getSupportFragmentManager().findFragmentById(R.id.master_container);
        ((TabLayout) tabs.getView().findViewById(R.id.tablayout)).getTabAt(2).view.performClick();
        Fragment[] inner = new Fragment[1];
        waitFor(() -> (inner[0] = tabs.getChildFragmentManager().findFragmentById(R.id.inner_fragment)) instanceof ChatRoomOverviewFragment);
        return (ChatRoomOverviewFragment) inner[0];
    }

    static Fragment waitForMaster(ParroBaseActivity activity, Class<?> type) throws InterruptedException {
        Fragment[] f = new Fragment[1];
        waitFor(() -> type.isInstance(f[0] = activity.getSupportFragmentManager().findFragmentById(R.id.master_container))
                && f[0].getView() != null);
        return f[0];
    }

    /** The visible TextView that shows this text (a message row shows its sender above it). */
    static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view that holds this one. */
    static void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
