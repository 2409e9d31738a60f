/*
 * Serializable pair of token strings, token and delToken, that can be built empty or filled
 * through the constructor.
 */
package nl.brabezo.geon.restcontract.model.auth;

import java.io.Serializable;

public class RAccountParnassysTokens implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String token;

	private String delToken;

	public RAccountParnassysTokens()
	{
	}

	/**
	 * The first argument goes to token and the second to delToken; both are Strings, so swapping
	 * them still compiles.
	 */
	public RAccountParnassysTokens(String parnassysToken, String parnassysDelToken)
	{
		token = parnassysToken;
		delToken = parnassysDelToken;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getDelToken()
	{
		return delToken;
	}

	public void setDelToken(String delToken)
	{
		this.delToken = delToken;
	}

}
