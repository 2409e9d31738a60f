/*
 * A mutable bean with three properties and plain getters and setters, so a JSON mapper can write
 * and read it by property name.
 */
package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The body of an error response: a message, the name of the application error (for example a
 * GeonError constant) and the parameters that go with it.
 */
public class ErrorReport implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String message;

	private String applicationError;

	/**
	 * Starts empty, so a report whose parameters were never set returns an empty map, not null.
	 */
	private Map<String, Object> applicationErrorParameters = new HashMap<>();

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getApplicationError()
	{
		return applicationError;
	}

	public void setApplicationError(String applicationError)
	{
		this.applicationError = applicationError;
	}

	public Map<String, Object> getApplicationErrorParameters()
	{
		return applicationErrorParameters;
	}

	public void setApplicationErrorParameters(Map<String, Object> applicationErrorParameters)
	{
		// Keeps the caller's map itself, so later changes to that map show through the getter.
		this.applicationErrorParameters = applicationErrorParameters;
	}
}
