/*
 * Serializable wrapper around one OAuth2TokenStatus; the no-argument constructor leaves the status
 * null until setStatus is called.
 */
package nl.brabezo.cobra.restcontract.model.oauth2;

import java.io.Serializable;

public class OAuth2TokenStatusObject implements Serializable
{
	public OAuth2TokenStatusObject()
	{

	}

	public OAuth2TokenStatusObject(OAuth2TokenStatus status)
	{
		this.status = status;
	}

	private static final long serialVersionUID = 1L;

	private OAuth2TokenStatus status;

	public OAuth2TokenStatus getStatus()
	{
		return status;
	}

	public void setStatus(OAuth2TokenStatus status)
	{
		this.status = status;
	}
}
