/*
 * Carries an optional RetrofitError; the empty constructor leaves it null, the other constructor
 * stores the given error.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public class StartPilotResponseEvent {
    private RetrofitError error;

    public StartPilotResponseEvent() {}

    public StartPilotResponseEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
