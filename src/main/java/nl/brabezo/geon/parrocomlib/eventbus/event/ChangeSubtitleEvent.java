/*
 * Carries one subtitle string, stored as given, so a null or empty value passes through unchanged.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class ChangeSubtitleEvent {

    private String subtitle;

    public ChangeSubtitleEvent(String subtitle) {

        this.subtitle = subtitle;
    }

    public String getSubtitle() {

        return subtitle;
    }
}
