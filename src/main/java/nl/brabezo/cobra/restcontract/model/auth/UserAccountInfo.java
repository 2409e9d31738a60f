/*
 * A Serializable class with no fields of its own and a default constructor.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;

/**
 * User info of a {@link UserAccount}.
 */
public class UserAccountInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
}
