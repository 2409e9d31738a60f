/*
 * Answer to the unmatched accounts request, carrying a single migration group on success or a
 * Retrofit error on failure. Each constructor fills one field and leaves the other null, so the
 * error getter decides which case applies.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;

public class GetUnmatchedAccountsForGroupResponseEvent {

	private RetrofitError retrofitError;
	private RMigrationGroup migrationGroup;

	public GetUnmatchedAccountsForGroupResponseEvent(RMigrationGroup migrationGroup) {
		this.migrationGroup = migrationGroup;
	}

	public GetUnmatchedAccountsForGroupResponseEvent(RetrofitError retrofitError) {
		this.retrofitError = retrofitError;
	}

	public RMigrationGroup getMigrationGroup() {
		return migrationGroup;
	}

	public RetrofitError getRetrofitError() {
		return retrofitError;
	}
}
