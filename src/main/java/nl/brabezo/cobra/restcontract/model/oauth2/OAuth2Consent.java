/*
 * Serializable holder that ties a user account to an OAuth2 client and the list of scopes allowed
 * for that pair; the accessors store and return the references as given, with no checks or copies.
 */
package nl.brabezo.cobra.restcontract.model.oauth2;

import java.io.Serializable;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.auth.UserAccount;

public class OAuth2Consent implements Serializable {
	private static final long serialVersionUID = 1L;

	private UserAccount account;

	private OAuth2Client client;

	private List<String> allowedScopes;

	public UserAccount getAccount() {
		return account;
	}

	public void setAccount(UserAccount account) {
		this.account = account;
	}

	public OAuth2Client getClient() {
		return client;
	}

	public void setClient(OAuth2Client client) {
		this.client = client;
	}

	public List<String> getAllowedScopes() {
		return allowedScopes;
	}

	public void setAllowedScopes(List<String> allowedScopes) {
		this.allowedScopes = allowedScopes;
	}
}
