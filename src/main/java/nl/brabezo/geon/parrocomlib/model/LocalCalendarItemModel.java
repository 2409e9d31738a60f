/*
 * Plain holder, with getters and setters, for one phone calendar's id, account name and type,
 * display name and color. It has no logic of its own, so the meaning of a null or -1 id is left to
 * the code that reads it.
 */
package nl.brabezo.geon.parrocomlib.model;

/**
 * A calendar on the phone that the Parro calendar can be synced into. A null calendar id stands
 * for the Parro calendar that is still to be created, -1 for the choice not to sync.
 */
public class LocalCalendarItemModel {

    private Long calendarId;
    private String accountName;
    private String accountType;
    private String displayName;
    /**
     * A packed int color; it stays 0 until setColor is called.
     */
    private int color;

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
