/*
 * Reply listing migration groups on success or the RetrofitError on failure; each constructor
 * fills one field and leaves the other null, so a non-null getRetrofitError marks the failure
 * path.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;

public class GetMigrationGroupsResponseEvent
{
	private List<RMigrationGroup> migrationGroups;
	private RetrofitError retrofitError;

	public GetMigrationGroupsResponseEvent(List<RMigrationGroup> migrationGroups)
	{
		this.migrationGroups = migrationGroups;
	}

	public GetMigrationGroupsResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public List<RMigrationGroup> getMigrationGroups()
	{
		return migrationGroups;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
