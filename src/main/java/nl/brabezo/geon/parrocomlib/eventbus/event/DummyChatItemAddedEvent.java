/*
 * Carries the id of an added dummy chat item. The empty constructor leaves the id null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class DummyChatItemAddedEvent
{

	private Long dummyId;

	public DummyChatItemAddedEvent()
	{}

	public DummyChatItemAddedEvent(Long dummyId)
	{
		this.dummyId = dummyId;
	}

	public Long getDummyId()
	{
		return dummyId;
	}

}
