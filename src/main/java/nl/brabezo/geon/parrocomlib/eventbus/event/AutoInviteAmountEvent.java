/*
 * Requests the auto-invite count for one group, identified by an id held as a boxed Long.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class AutoInviteAmountEvent {
    private Long groupId;

    public AutoInviteAmountEvent(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGroupId() {
        return groupId;
    }
}
