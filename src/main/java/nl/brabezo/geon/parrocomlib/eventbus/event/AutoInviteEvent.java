/*
 * Requests auto-inviting for one group, identified by an id held as a boxed Long.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class AutoInviteEvent {
    private Long groupId;

    public AutoInviteEvent(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }
}
