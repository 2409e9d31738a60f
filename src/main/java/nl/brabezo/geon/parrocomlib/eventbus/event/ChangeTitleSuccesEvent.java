/*
 * Carries the new title string exactly as passed in; there is no error field alongside it.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ChangeTitleSuccesEvent {

    private String newTitle;

    public ChangeTitleSuccesEvent(String newTitle) {

        this.newTitle = newTitle;
    }

    public String getNewTitle() {

        return newTitle;
    }
}
