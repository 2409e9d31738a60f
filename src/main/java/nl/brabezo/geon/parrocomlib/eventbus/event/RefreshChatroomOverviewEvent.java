/*
 * Marker event without fields; only its type tells subscribers what to do.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RefreshChatroomOverviewEvent
{

	public RefreshChatroomOverviewEvent()
	{
	}

}
