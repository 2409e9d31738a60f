/*
 * Fieldless request for teachers available to chat; its constructor does nothing.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetAvailableTeachersForChatEvent
{
	public GetAvailableTeachersForChatEvent ()
	{
	}
}
