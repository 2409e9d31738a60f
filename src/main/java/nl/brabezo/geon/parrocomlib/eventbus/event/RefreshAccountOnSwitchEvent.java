/*
 * Marker event with no fields, so only its type carries meaning to subscribers.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class RefreshAccountOnSwitchEvent
{

	public RefreshAccountOnSwitchEvent()
	{
	}

}
