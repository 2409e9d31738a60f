/*
 * Result of an RSVP details request, holding either a list of identities or a Retrofit error. Each
 * constructor sets one field and leaves the other null. A handler can therefore check getError()
 * for null to tell failure from success. The type parameter lets the list keep its concrete
 * identity type.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class GetRsvpDetailsResponseEvent<IDENTITYTYPE extends RIdentityPrimer> {
	private List<IDENTITYTYPE> identityPrimers;
	private RetrofitError error;

	public GetRsvpDetailsResponseEvent(List<IDENTITYTYPE> identityPrimers) {
		this.identityPrimers = identityPrimers;
	}

	public GetRsvpDetailsResponseEvent(RetrofitError error) {
		this.error = error;
	}

	public List<IDENTITYTYPE> getIdentityPrimers() {
		return identityPrimers;
	}

	public RetrofitError getError() {
		return error;
	}
}
