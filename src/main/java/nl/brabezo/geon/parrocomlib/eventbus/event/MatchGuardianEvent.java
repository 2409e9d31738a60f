/*
 * Requests matching a migration guardian with a Parnassys guardian within a migration group. All
 * three objects are fixed at construction and only exposed through getters, with no null checks.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;

public class MatchGuardianEvent
{
	private RMigrationGroup migrationGroup;
	private RMigrationGuardian migrationGuardian;
	private RMigrationParnassysGuardian migrationParnassysGuardian;

	/**
	 * Arguments are stored as given, so a null passed here reaches the handler unchanged.
	 */
	public MatchGuardianEvent(RMigrationGroup migrationGroup, RMigrationGuardian migrationGuardian,
							  RMigrationParnassysGuardian migrationParnassysGuardian)
	{
		this.migrationGroup = migrationGroup;
		this.migrationGuardian = migrationGuardian;
		this.migrationParnassysGuardian = migrationParnassysGuardian;
	}

	public RMigrationGroup getMigrationGroup()
	{
		return migrationGroup;
	}

	public RMigrationGuardian getMigrationGuardian()
	{
		return migrationGuardian;
	}

	public RMigrationParnassysGuardian getMigrationParnassysGuardian()
	{
		return migrationParnassysGuardian;
	}
}
