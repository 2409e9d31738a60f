/*
 * A serializable account record that pairs a subject with user info and a map of string
 * attributes, each set through a plain setter.
 */
package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.Map;

public class UserAccount implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String subject;

	private UserAccountInfo userInfo;

	/**
	 * There is no default, so this stays null until setAttributes is called, and callers must
	 * check for null before reading it.
	 */
	private Map<String, String> attributes;

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public UserAccountInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserAccountInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
