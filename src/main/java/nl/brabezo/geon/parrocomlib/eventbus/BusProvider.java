/*
 * Gives out one static Otto bus whose post always delivers on the main thread. The bus is built
 * with ThreadEnforcer.ANY because the overridden post already does the thread switch.
 */
package nl.brabezo.geon.parrocomlib.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one bus of the app. Events are posted from OkHttp, FCM and binder threads too; those posts
 * are handed to the main looper, so subscribers always run on the main thread and may touch views.
 */
public final class BusProvider {

    /**
     * Created once when the class loads; every caller shares this instance, so registrations apply
     * app-wide.
     */
    private static final Bus BUS = new MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }

    private static class MainThreadBus extends Bus {

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread delivery is synchronous, so subscribers have run before post
            // returns. From any other thread, post returns before delivery.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // Posts from one background thread keep their order, because the main looper runs
                // queued runnables in sequence.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
