/*
 * Plain String constants that name authentication protocol flows; UserCredentials.forOauth2Token
 * stores OAUTH2 in its protocolFlow field.
 */
package nl.brabezo.cobra.restcontract.model.auth;

public class AuthenticationProtocolFlow
{
	public static final String OAUTH2 = "OAUTH2";

	public static final String OPENID = "OPENID";

	public static final String OAUTH1 = "OAUTH1";

	public static final String SAML = "SAML";

	public static final String ZENDESK_JWT = "ZENDESK_JWT";

	public static final String IDP_INITIATED = "IDP_INITIATED";
}
