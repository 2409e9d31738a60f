/*
 * Serializable wrapper that carries a single delete-token string.
 */
package nl.brabezo.geon.restcontract.model.auth;

import java.io.Serializable;

public class RAccountDeleteToken implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String deleteToken;

	/**
	 * No-argument constructor, which leaves deleteToken null until the setter is called.
	 */
	public RAccountDeleteToken()
	{
	}

	public RAccountDeleteToken(String deleteToken)
	{
		this.deleteToken = deleteToken;
	}

	public String getDeleteToken()
	{
		return deleteToken;
	}

	public void setDeleteToken(String deleteToken)
	{
		this.deleteToken = deleteToken;
	}
}
