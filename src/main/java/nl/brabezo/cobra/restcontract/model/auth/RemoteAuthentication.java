package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bevat de url en parameters voor een externe authenticatie.
 */
public class RemoteAuthentication implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** De url voor deze aanroep */
	private String authenticateUrl;

	/** De request parameters voor deze aanroep */
	private List<AuthenticationParameter> parameters = new ArrayList<>();

	private String provider;

	private String callback;

	/**
	 * @return de authenticateUrl
	 */
	public String getAuthenticateUrl()
	{
		return authenticateUrl;
	}

	/**
	 * @param authenticateUrl
	 *            de authenticateUrl om te zetten
	 */
	public void setAuthenticateUrl(String authenticateUrl)
	{
		this.authenticateUrl = authenticateUrl;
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
		// The first parameter with the name wins when keys repeat. A parameter with a null key
		// throws NullPointerException.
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
		// Appends even when the key already exists, so duplicates are possible.
		getParameters().add(new AuthenticationParameter(key, value));
	}

	/**
	 * Geeft een {@link Map} terug met de parameter keys en waarden als keys en waarden
	 * van de map.
	 * 
	 * @return een map van key en value van de ingestelde parameters
	 */
	public Map<String, String[]> getParameterMap()
	{
		// Each key maps to a one-element array, like a servlet parameter map. With duplicate keys
		// the last value wins, the reverse of getParameter.
		Map<String, String[]> params = new HashMap<>();

		for (AuthenticationParameter param : getParameters())
		{
			params.put(param.getKey(), new String[] {param.getValue()});
		}

		return params;
	}

	/**
	 * Geeft de bron van deze authenticatie terug
	 * 
	 * @return de provider van waaruit deze authenticatie begon
	 */
	public String getProvider()
	{
		return provider;
	}

	/**
	 * Geef de bron aan van waaruit deze authenticatie begon
	 * 
	 * @param provider
	 *            de waarde van de provider
	 */
	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	/**
	 * Geeft de callback uri terug
	 * 
	 * @return de callback uri
	 */
	public String getCallback()
	{
		return callback;
	}

	/**
	 * Zet de callback uri
	 * 
	 * @param callback
	 *            de callback uri
	 */
	public void setCallback(String callback)
	{
		this.callback = callback;
	}
}
