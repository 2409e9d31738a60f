/*
 * Answer to the bulk invitees request, holding either the invitable guardians or a Retrofit error.
 * Each constructor sets one of them and leaves the other field null. Test getRetrofitError()
 * before reading getInvitableGuardians().
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;

public class LoadBulkInviteesResponseEvent {

	private RetrofitError retrofitError;
	private RInvitableGuardians invitableGuardians;

	public LoadBulkInviteesResponseEvent(RetrofitError retrofitError) {
		this.retrofitError = retrofitError;
	}

	public LoadBulkInviteesResponseEvent(RInvitableGuardians invitableGuardians) {
		this.invitableGuardians = invitableGuardians;
	}

	public RInvitableGuardians getInvitableGuardians() {
		return invitableGuardians;
	}

	public RetrofitError getRetrofitError() {
		return retrofitError;
	}
}
