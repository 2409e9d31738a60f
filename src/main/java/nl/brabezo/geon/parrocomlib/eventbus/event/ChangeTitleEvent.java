/*
 * Carries a nullable Integer toolbar id; it is the only event here with a setter, so its value can
 * change after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ChangeTitleEvent {

    private Integer toolbarId;

    public ChangeTitleEvent(Integer toolbarId) {

        this.toolbarId = toolbarId;
    }

    public Integer getToolbarId() {

        return toolbarId;
    }

    public void setToolbarId(Integer toolbarId) {

        this.toolbarId = toolbarId;
    }
}
