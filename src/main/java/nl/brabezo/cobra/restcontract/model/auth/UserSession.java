/*
 * Holds no state itself; it is only a Serializable type with a serialVersionUID.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;

/**
 * The session of a signed on user, to which an OAuth2 token is tied.
 */
public class UserSession implements Serializable
{
	private static final long serialVersionUID = 1L;
}
