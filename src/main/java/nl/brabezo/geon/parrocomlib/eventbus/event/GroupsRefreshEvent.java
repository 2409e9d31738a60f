/*
 * Event carrying the id of a group to refresh, as a boxed Long that can hold null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GroupsRefreshEvent {
	private Long groupId;

	public GroupsRefreshEvent(Long groupId)
	{
		this.groupId = groupId;
	}

	public Long getGroupId()
	{
		return groupId;
	}
}
