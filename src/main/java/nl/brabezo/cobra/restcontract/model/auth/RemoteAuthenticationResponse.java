package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Het antwoord op een externe authenticatie met de bijbehorende parameters.
 */
public class RemoteAuthenticationResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** De request parameters voor deze aanroep */
	private List<AuthenticationParameter> parameters = new ArrayList<>();

	/**
	 * The authentication request this response answers.
	 */
	private RemoteAuthentication authentication;

	/**
	 * @return the authentication
	 */
	public RemoteAuthentication getAuthentication()
	{
		return authentication;
	}

	/**
	 * @param authentication
	 *            de authentication om te zetten
	 */
	public void setAuthentication(RemoteAuthentication authentication)
	{
		this.authentication = authentication;
	}

	/**
	 * @return de parameters
	 */
	public List<AuthenticationParameter> getParameters()
	{
		return parameters;
	}

	/**
	 * @param parameters
	 *            de parameters om te zetten
	 */
	public void setParameters(List<AuthenticationParameter> parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Voegt een parameter toe aan de lijst van parameters
	 * 
	 * @param key
	 *            - de key
	 * @param value
	 *            - de waarde
	 */
	public void addParameter(String key, String value)
	{
		getParameters().add(new AuthenticationParameter(key, value));
	}

	/**
	 * Geeft de waarde van de parameter met de opgegeven naam terug of <code>null</code>
	 * indien deze niet bestaat.
	 * 
	 * @param parameterName
	 *            een string met de naam van de opgevraagde parameter
	 * @return de gevraagde parameter of <code>null</code> indien de parameter niet wordt
	 *         teruggegeven
	 */
	public String getParameter(String parameterName)
	{
		// First match wins. A null key on a stored parameter throws NullPointerException.
		for (AuthenticationParameter param : getParameters())
		{
			if (param.getKey().equals(parameterName))
			{
				return param.getValue();
			}
		}
		return null;
	}

	/**
	 * Geeft een Map terug met de parameter keys en waarden als keys en waarden van de
	 * map.
	 * 
	 * @return een map van key en value van de ingestelde parameters
	 */
	public Map<String, String[]> getParameterMap()
	{
		// Each value is wrapped in a one-element array. A repeated key keeps only its last value,
		// unlike getParameter, which returns the first.
		Map<String, String[]> params = new HashMap<>();

		for (AuthenticationParameter param : getParameters())
		{
			params.put(param.getKey(), new String[] {param.getValue()});
		}

		return params;
	}
}
