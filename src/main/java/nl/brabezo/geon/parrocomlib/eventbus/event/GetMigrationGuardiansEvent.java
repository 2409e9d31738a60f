/*
 * Request event carrying the migration group whose guardians should be fetched, stored and
 * returned as given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;

public class GetMigrationGuardiansEvent
{
	private RMigrationGroup migrationGroup;

	public GetMigrationGuardiansEvent(RMigrationGroup migrationGroup)
	{
		this.migrationGroup = migrationGroup;
	}

	public RMigrationGroup getMigrationGroup()
	{
		return migrationGroup;
	}
}
