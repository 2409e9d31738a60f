/*
 * Empty request event; its type alone asks for migration groups.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetMigrationGroupsEvent
{
	public GetMigrationGroupsEvent()
	{
	}
}
