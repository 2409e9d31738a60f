/*
 * Answer to the unmatched guardians request. The failure constructor sets only the error. The
 * success constructor sets the child together with its guardian list, so the child comes back with
 * its result.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;

public class GetUnmatchedGuardiansForChildResponseEvent {

	private RetrofitError retrofitError;
	private RGroupChildPrimer groupChildPrimer;
	private List<RMigrationGuardian> unmatchedGuardians;

	public GetUnmatchedGuardiansForChildResponseEvent(RetrofitError retrofitError) {
		this.retrofitError = retrofitError;
	}

	/**
	 * Echoing the child lets a handler tell which child this guardian list belongs to. Both of
	 * these fields stay null on the error path.
	 */
	public GetUnmatchedGuardiansForChildResponseEvent(RGroupChildPrimer groupChildPrimer,
		List<RMigrationGuardian> unmatchedGuardians) {
		this.groupChildPrimer = groupChildPrimer;
		this.unmatchedGuardians = unmatchedGuardians;
	}

	public List<RMigrationGuardian> getUnmatchedGuardians() {
		return unmatchedGuardians;
	}

	public RGroupChildPrimer getGroupChildPrimer() {
		return groupChildPrimer;
	}

	public RetrofitError getRetrofitError() {
		return retrofitError;
	}
}
