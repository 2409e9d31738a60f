/*
 * Carries the id of a removed dummy chat item. The empty constructor leaves the id null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class DummyChatItemRemovedEvent
{

	private Long dummyId;

	public DummyChatItemRemovedEvent()
	{}

	public DummyChatItemRemovedEvent(Long dummyId)
	{
		this.dummyId = dummyId;
	}

	public Long getDummyId()
	{
		return dummyId;
	}

}
