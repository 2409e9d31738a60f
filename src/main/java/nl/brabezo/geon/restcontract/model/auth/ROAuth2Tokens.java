/*
 * Receives the token endpoint's JSON. Jackson fills access_token, refresh_token and expires_in
 * through the underscore-named setters. Every other property is ignored, so extra fields in the
 * response do not break parsing.
 */
package nl.brabezo.geon.restcontract.model.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The answer of the OAuth2 token endpoint. The names follow the OAuth2 token response, so the
 * fields keep their underscores; the other fields of that response are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ROAuth2Tokens implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String access_token;

	private String refresh_token;

	/**
	 * Lifetime of the access token in seconds.
	 */
	private int expires_in;

	public String getAccess_token()
	{
		return access_token;
	}

	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	public String getRefresh_token()
	{
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token)
	{
		this.refresh_token = refresh_token;
	}

	/**
	 * Example: 3600 means the access token lasts one hour; a response without the field leaves 0.
	 */
	public int getExpires_in()
	{
		return expires_in;
	}

	public void setExpires_in(int expires_in)
	{
		this.expires_in = expires_in;
	}
}
