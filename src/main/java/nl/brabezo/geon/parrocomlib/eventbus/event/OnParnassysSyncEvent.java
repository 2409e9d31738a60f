/*
 * Signals a Parnassys sync; it carries no data, so its type alone is the message.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class OnParnassysSyncEvent
{

	public OnParnassysSyncEvent()
	{

	}
}
