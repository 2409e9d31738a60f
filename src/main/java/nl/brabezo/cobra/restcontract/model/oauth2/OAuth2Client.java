/*
 * A Serializable class that declares nothing but its serialization version id.
 */
package nl.brabezo.cobra.restcontract.model.oauth2;

import java.io.Serializable;

/**
 * The client application an OAuth2 token or consent is given to.
 */
public class OAuth2Client implements Serializable
{
	private static final long serialVersionUID = 1L;
}
