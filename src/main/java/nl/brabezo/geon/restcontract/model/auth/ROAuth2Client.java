/*
 * OAuth2 client model that extends RClientApplicationPrimer with a client secret, callback URIs
 * and three flags: confidential, trusted and forcePKCE. The flags are marked required in JSON and
 * default to true, true and false. The description is the inherited name.
 */
package nl.brabezo.geon.restcontract.model.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@WriteScope(ROAuth2Client.class)
public class ROAuth2Client extends RClientApplicationPrimer
{
	private static final long serialVersionUID = 1L;

	private String clientSecret;

	/**
	 * Has no initial value, so it stays null until setCallbackURIs is called.
	 */
	private List<String> callbackURIs;

	@JsonProperty(required = true)
	private boolean confidential = true;

	@JsonProperty(required = true)
	private boolean trusted = true;

	@JsonProperty(required = true)
	private boolean forcePKCE = false;

	public String getClientSecret()
	{
		return clientSecret;
	}

	public void setClientSecret(String clientSecret)
	{
		this.clientSecret = clientSecret;
	}

	public List<String> getCallbackURIs()
	{
		return callbackURIs;
	}

	public void setCallbackURIs(List<String> callbackURIs)
	{
		this.callbackURIs = callbackURIs;
	}

	public boolean isConfidential()
	{
		return confidential;
	}

	public void setConfidential(boolean confidential)
	{
		this.confidential = confidential;
	}

	public boolean isTrusted()
	{
		return trusted;
	}

	public void setTrusted(boolean trusted)
	{
		this.trusted = trusted;
	}

	public boolean isForcePKCE()
	{
		return forcePKCE;
	}

	public void setForcePKCE(boolean forcePKCE)
	{
		this.forcePKCE = forcePKCE;
	}

	@Override
	public String getOmschrijving()
	{
		// Delegates to the inherited getName, so an unnamed client has a null description.
		return getName();
	}
}
