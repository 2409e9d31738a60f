/*
 * Declares nothing beyond a serialVersionUID, so instances hold no data of their own.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;

/**
 * An identity that a remote identity provider has verified, used as login input in
 * {@link UserCredentials#forRemoteIdentity(VerifiedRemoteIdentity)}.
 */
public class VerifiedRemoteIdentity implements Serializable
{
	private static final long serialVersionUID = 1L;
}
