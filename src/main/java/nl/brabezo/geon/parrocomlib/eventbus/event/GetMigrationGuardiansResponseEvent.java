/*
 * Reply listing the migration guardians of a group on success, or the RetrofitError on failure;
 * only one field is set per instance, so listeners check the error for null before reading the
 * list.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;

public class GetMigrationGuardiansResponseEvent
{
	private List<RMigrationGuardian> migrationGuardians;
	private RetrofitError retrofitError;

	public GetMigrationGuardiansResponseEvent(List<RMigrationGuardian> migrationGuardians)
	{
		this.migrationGuardians = migrationGuardians;
	}

	public GetMigrationGuardiansResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public List<RMigrationGuardian> getMigrationGuardians()
	{
		return migrationGuardians;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
