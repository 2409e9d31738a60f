/*
 * Carries the inputs of one authentication attempt: a username and password, a stored session, an
 * OAuth2 token or a verified remote identity, plus request context such as IP address and user
 * agent. Each static factory fills only the fields for its kind of login and leaves the rest null,
 * so the fields that are set show which kind was built. Free-form extras go into otherAttributes
 * through the chaining addOtherAttribute.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class UserCredentials implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String subject;

	private String username;

	private String password;

	private String otpToken;

	private String storedSessionId;

	private String idp;

	/**
	 * A Joda-Time DateTime. Only forStoredSession sets it; the other factories leave it null.
	 */
	private DateTime authTime;

	private String oauth2Token;

	private VerifiedRemoteIdentity remoteIdentity;

	/**
	 * No factory fills this or userAgent, so they must be set after building if needed.
	 */
	private String ipAddress;

	private String userAgent;

	private String subjectToImpersonate;

	/**
	 * Only forOauth2Token sets this, to AuthenticationProtocolFlow.OAUTH2; the other factories
	 * leave it null.
	 */
	private String protocolFlow;

	private String targetClientId;

	private UserSessionConstraints constraints;

	/**
	 * Created by addOtherAttribute on first use; it stays null until then or until
	 * setOtherAttributes is called.
	 */
	private Map<String, String> otherAttributes;

	private String webAuthnRequest;

	private String webAuthnResponse;

	/**
	 * Leaves every field null; each factory below starts from it.
	 */
	public UserCredentials()
	{
	}

	/**
	 * Sets only username and password; subject, protocolFlow and all other fields stay null.
	 */
	public static UserCredentials forUsernamePassword(String username, String password)
	{
		UserCredentials result = new UserCredentials();
		result.setUsername(username);
		result.setPassword(password);

		return result;
	}

	/**
	 * Sets subject, storedSessionId and the given authTime, with no username or password.
	 */
	public static UserCredentials forStoredSession(String subject, String storedSessionId, DateTime authTime) {
		UserCredentials result = new UserCredentials();
		result.setSubject(subject);
		result.setStoredSessionId(storedSessionId);
		result.setAuthTime(authTime);

		return result;
	}

	/**
	 * Besides the token, this fixes protocolFlow to OAUTH2 and records targetClientId.
	 */
	public static UserCredentials forOauth2Token(String oauth2Token, String targetClientId)
	{
		UserCredentials result = new UserCredentials();
		result.setOauth2Token(oauth2Token);
		result.setProtocolFlow(AuthenticationProtocolFlow.OAUTH2);
		result.setTargetClientId(targetClientId);

		return result;
	}

	/**
	 * Sets only remoteIdentity; subject and username stay null.
	 */
	public static UserCredentials forRemoteIdentity(VerifiedRemoteIdentity remoteIdentity)
	{
		UserCredentials result = new UserCredentials();
		result.setRemoteIdentity(remoteIdentity);

		return result;
	}

	public String getSubject()
	{
		return subject;
	}

	/**
	 * Subject van het account.
	 * 
	 * @param subject
	 *            het subject
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getOtpToken()
	{
		return otpToken;
	}

	/**
	 * Stores the value as given in otpToken; no format check is made.
	 */
	public void setOtpToken(String userEnteredTotpToken)
	{
		this.otpToken = userEnteredTotpToken;
	}

	public String getStoredSessionId()
	{
		return storedSessionId;
	}

	public void setStoredSessionId(String storedSessionId)
	{
		this.storedSessionId = storedSessionId;
	}

	public String getIdp()
	{
		return idp;
	}

	public void setIdp(String idp)
	{
		this.idp = idp;
	}

	public DateTime getAuthTime()
	{
		return authTime;
	}

	public void setAuthTime(DateTime authTime)
	{
		this.authTime = authTime;
	}

	public String getOauth2Token()
	{
		return oauth2Token;
	}

	public void setOauth2Token(String oauth2Token)
	{
		this.oauth2Token = oauth2Token;
	}

	public VerifiedRemoteIdentity getRemoteIdentity()
	{
		return remoteIdentity;
	}

	public void setRemoteIdentity(VerifiedRemoteIdentity remoteIdentity)
	{
		this.remoteIdentity = remoteIdentity;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public String getSubjectToImpersonate()
	{
		return subjectToImpersonate;
	}

	/**
	 * Subject van de gebruiker die geïmpersoneerd moet worden.
	 * 
	 * @param subjectToImpersonate
	 *            de impersonated user
	 */
	public void setSubjectToImpersonate(String subjectToImpersonate)
	{
		this.subjectToImpersonate = subjectToImpersonate;
	}

	/**
	 * @see {@link AuthenticationProtocolFlow}.
	 */
	public String getProtocolFlow()
	{
		return protocolFlow;
	}

	/**
	 * @param protocolFlow
	 *            - the protocol flow, see {@link AuthenticationProtocolFlow}.
	 */
	public void setProtocolFlow(String protocolFlow)
	{
		this.protocolFlow = protocolFlow;
	}

	public String getTargetClientId()
	{
		return targetClientId;
	}

	public void setTargetClientId(String targetClientId)
	{
		this.targetClientId = targetClientId;
	}

	public UserSessionConstraints getConstraints()
	{
		return constraints;
	}

	/**
	 * No factory sets this, so it stays null unless set here.
	 */
	public void setConstraints(UserSessionConstraints constraints)
	{
		this.constraints = constraints;
	}

	public Map<String, String> getOtherAttributes()
	{
		return otherAttributes;
	}

	/**
	 * Replaces the whole map and drops attributes added earlier. The given map is kept, not
	 * copied, so later addOtherAttribute calls write into it.
	 */
	public void setOtherAttributes(Map<String, String> otherAttributes)
	{
		this.otherAttributes = otherAttributes;
	}

	/**
	 * Returns this for chaining; for example,
	 * c.addOtherAttribute("a","1").addOtherAttribute("b","2") leaves a map with two entries.
	 */
	public UserCredentials addOtherAttribute(String key, String value)
	{
		// Lazy creation lets this work right after the default constructor, when the map is still
		// null.
		if (this.otherAttributes == null)
		{
			this.otherAttributes = new HashMap<>();
		}
		// Replaces any earlier value for the same key. A HashMap accepts a null key or value, but
		// a map installed through setOtherAttributes may not.
		this.otherAttributes.put(key, value);

		return this;
	}

	public String getWebAuthnRequest()
	{
		return webAuthnRequest;
	}

	public void setWebAuthnRequest(String webAuthnRequest)
	{
		this.webAuthnRequest = webAuthnRequest;
	}

	public String getWebAuthnResponse()
	{
		return webAuthnResponse;
	}

	public void setWebAuthnResponse(String webAuthnResponse)
	{
		this.webAuthnResponse = webAuthnResponse;
	}
}
