/*
 * Empty event; its type alone requests the role counters.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetRoleCountersEvent
{
	public GetRoleCountersEvent()
	{
	}

}
