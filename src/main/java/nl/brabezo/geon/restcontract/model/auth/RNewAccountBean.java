/*
 * Bundles the sign-up form into one serializable object: email and password for the login, the
 * invite code, and an RGuardian holding the names. Every field starts as null and changes only
 * through its setter.
 */
package nl.brabezo.geon.restcontract.model.auth;

import java.io.Serializable;

import nl.brabezo.geon.restcontract.model.identity.RGuardian;

/**
 * What a guardian fills in to create an account: login, the invite code that links the account
 * and the guardian's names.
 */
public class RNewAccountBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String email;

	private String password;

	private String inviteCode;

	/**
	 * The guardian object carries the names, while the login's email and password stay in this
	 * bean.
	 */
	private RGuardian guardian;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getInviteCode()
	{
		return inviteCode;
	}

	public void setInviteCode(String inviteCode)
	{
		this.inviteCode = inviteCode;
	}

	public RGuardian getGuardian()
	{
		return guardian;
	}

	public void setGuardian(RGuardian guardian)
	{
		this.guardian = guardian;
	}
}
