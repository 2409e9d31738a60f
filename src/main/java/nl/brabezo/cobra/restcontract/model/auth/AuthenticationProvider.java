/*
 * Plain String constants that name authentication providers, kept as strings rather than as an
 * enum.
 */
package nl.brabezo.cobra.restcontract.model.auth;

public class AuthenticationProvider
{
	public static final String OIDC = "OIDC";

	public static final String AZURE = "AZURE";

	public static final String GOOGLE = "GOOGLE";

	public static final String KEYHUB = "KEYHUB";
}
