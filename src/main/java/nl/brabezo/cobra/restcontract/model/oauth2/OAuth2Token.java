/*
 * Serializable token record that ties a user session and client to a string value, a lifecycle
 * status, a callback URI, an expiry time, a refresh counter and free-form string parameters. Every
 * field is set and read through plain accessors, and nothing here validates or derives a value, so
 * any rule about status order or expiry has to be kept by the callers.
 */
package nl.brabezo.cobra.restcontract.model.oauth2;

import java.io.Serializable;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.auth.UserSession;

import org.joda.time.DateTime;

public class OAuth2Token implements Serializable
{
	/**
	 * Public string constant; nothing in this class reads it.
	 */
	public static final String AUTHENTICATOR_TOKEN = "Brabezo Authenticator";

	private static final long serialVersionUID = 1L;

	private UserSession session;

	private OAuth2Client client;

	private OAuth2TokenStatus status;

	private String callbackUri;

	private String value;

	private DateTime expiresAt;

	// count of how many times the refresh token is already used.
	private Long refreshtokenCount;

	private Map<String, String> customParameters;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public UserSession getSession()
	{
		return session;
	}

	public void setSession(UserSession session)
	{
		this.session = session;
	}

	public OAuth2Client getClient()
	{
		return client;
	}

	public void setClient(OAuth2Client client)
	{
		this.client = client;
	}

	public OAuth2TokenStatus getStatus()
	{
		return status;
	}

	public void setStatus(OAuth2TokenStatus status)
	{
		this.status = status;
	}

	public String getCallbackUri()
	{
		return callbackUri;
	}

	public void setCallbackUri(String callbackUri)
	{
		this.callbackUri = callbackUri;
	}

	public DateTime getExpiresAt()
	{
		return expiresAt;
	}

	public void setExpiresAt(DateTime expiresAt)
	{
		this.expiresAt = expiresAt;
	}

	/**
	 * Returns a boxed Long that stays null until setRefreshtokenCount is called, so unboxing it
	 * without a null check can throw.
	 */
	public Long getRefreshtokenCount()
	{
		return refreshtokenCount;
	}

	public void setRefreshtokenCount(Long refreshtokenCount)
	{
		this.refreshtokenCount = refreshtokenCount;
	}

	/**
	 * Returns the same map reference that was set, so changes made through it show up in this
	 * token.
	 */
	public Map<String, String> getCustomParameters()
	{
		return customParameters;
	}

	public void setCustomParameters(Map<String, String> customParameters)
	{
		this.customParameters = customParameters;
	}
}
