/*
 * Request event holding one group id, a boxed Long that may be null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetPercentageReachableChildrenEvent
{
	private Long groupId;

	public GetPercentageReachableChildrenEvent(Long groupId)
	{
		this.groupId = groupId;
	}

	public Long getGroupId()
	{
		return groupId;
	}

}
