/*
 * Request event holding a group id and a child id within that group, both boxed Longs that may be
 * null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetGroupChildGuardiansEvent
{
	private Long groupId;

	private Long groupChildId;

	public GetGroupChildGuardiansEvent(Long groupId, Long groupChildId)
	{
		this.groupId = groupId;
		this.groupChildId = groupChildId;
	}

	public Long getGroupId()
	{
		return groupId;
	}

	public Long getGroupChildId()
	{
		return groupChildId;
	}
}
