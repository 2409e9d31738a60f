/*
 * Mutable holder of display values for one calendar entry: texts, icon strings, a progress value,
 * two flags and two status enums from the REST contract. Callers fill it through setters. Only the
 * action text can be built up across several calls, and the progress starts at -1 rather than
 * zero.
 */
package nl.brabezo.geon.parrocomlib.model;

import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemCommitmentStatus;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPType;

public class CalendarItemView {

    private String title;
    private String secundaryText;
    private String actionText;
    private String rsvpIcon;
    private String volunteerIcon;
    /**
     * Defaults to -1, so an instance whose setResourceProgress was never called reports -1 instead
     * of 0.
     */
    private int resourceProgress = -1;
    private boolean contributor;
    private boolean cancelled;
    private RCalendarItemRSVPType rsvpType;
    private RCalendarItemCommitmentStatus calendarItemCommitmentStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecundaryText() {
        return secundaryText;
    }

    public void setSecundaryText(String secundaryText) {
        this.secundaryText = secundaryText;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    /**
     * Appends rather than replaces when text is already present, joining with one space. With
     * actionText "Accept", a call with "Later" gives "Accept Later". When the current text is null
     * or empty, the argument is stored as it is.
     */
    public void setOrAddActionText(String actionText) {
        // The null test must run before isEmpty, or the first call on a fresh instance would throw
        // a NullPointerException.
        if (this.actionText != null && !this.actionText.isEmpty())
            this.actionText += " " + actionText;
        else
            this.actionText = actionText;
    }

    public String getRsvpIcon() {
        return rsvpIcon;
    }

    public void setRsvpIcon(String rsvpIcon) {
        this.rsvpIcon = rsvpIcon;
    }

    public String getVolunteerIcon() {
        return volunteerIcon;
    }

    public void setVolunteerIcon(String volunteerIcon) {
        this.volunteerIcon = volunteerIcon;
    }

    public int getResourceProgress() {
        return resourceProgress;
    }

    public void setResourceProgress(int resourceProgress) {
        this.resourceProgress = resourceProgress;
    }

    public boolean isContributor() {
        return contributor;
    }

    public void setContributor(boolean contributor) {
        this.contributor = contributor;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public RCalendarItemRSVPType getRsvpType() {
        return rsvpType;
    }

    public void setRsvpType(RCalendarItemRSVPType rsvpType) {
        this.rsvpType = rsvpType;
    }

    public RCalendarItemCommitmentStatus getCalendarItemCommitmentStatus() {
        return calendarItemCommitmentStatus;
    }

    public void setCalendarItemCommitmentStatus(RCalendarItemCommitmentStatus calendarItemCommitmentStatus) {
        this.calendarItemCommitmentStatus = calendarItemCommitmentStatus;
    }
}
