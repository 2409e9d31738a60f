/*
 * A mutable key and value pair; the no-argument constructor lets a binder create it and fill both
 * fields through setters.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;

/**
 * Een request parameter (key en waarde) van een externe authenticatie.
 */
public class AuthenticationParameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String key;

	private String value;

	public AuthenticationParameter()
	{
	}

	/**
	 * Builds a parameter in one step; neither argument is checked.
	 */
	public AuthenticationParameter(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
