/*
 * Plain entity for the PCALENDAR_META table: roleId is the row key, and the other four fields are
 * ordinary columns read and written by PCalendarMetaDao. The full constructor takes its arguments
 * in column order and is the one the DAO calls when loading a row. The empty constructor plus
 * setters suit callers that fill fields one by one. Every field is a boxed type, so a NULL column
 * stays null instead of becoming zero.
 */
package nl.brabezo.geon.parrocomlib.entities;

import org.joda.time.DateTime;

public class PCalendarMeta {

    /**
     * Stored as _id, the primary key; when null at insert, it is filled from the new row id.
     */
    private Long roleId;
    private Long localCalendarId;
    /**
     * Persisted as an INTEGER through DateTimeTypeConverter, not as text.
     */
    private DateTime modifiedSince;
    private Integer serverItems;
    private Integer localItems;

    public PCalendarMeta(Long aRoleId, Long aLocalCalendarId, DateTime aModifiedSince
        , Integer aServerItems, Integer aLocalItems) {
        roleId = aRoleId;
        localCalendarId = aLocalCalendarId;
        modifiedSince = aModifiedSince;
        serverItems = aServerItems;
        localItems = aLocalItems;
    }

    public PCalendarMeta() {
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getLocalCalendarId() {
        return localCalendarId;
    }

    public void setLocalCalendarId(Long localCalendarId) {
        this.localCalendarId = localCalendarId;
    }

    public DateTime getModifiedSince() {
        return modifiedSince;
    }

    public void setModifiedSince(DateTime modifiedSince) {
        this.modifiedSince = modifiedSince;
    }

    public Integer getServerItems() {
        return serverItems;
    }

    public void setServerItems(Integer serverItems) {
        this.serverItems = serverItems;
    }

    public Integer getLocalItems() {
        return localItems;
    }

    public void setLocalItems(Integer localItems) {
        this.localItems = localItems;
    }
}
