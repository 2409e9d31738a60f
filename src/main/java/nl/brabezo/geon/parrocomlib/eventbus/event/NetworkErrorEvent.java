/*
 * Wraps the Throwable of a failed call so that bus subscribers can report it; the cause is kept as
 * given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

/**
 * Posted when a call failed before a response came back, carrying the cause.
 */
public class NetworkErrorEvent {

    private Throwable throwable;

    public NetworkErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
