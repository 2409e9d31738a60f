/*
 * Carries a partial update of the user's own account to the server: each setter fills one setting
 * and the rest stay null. Because Jackson drops null fields, a request names only the settings it
 * changes. The digest hour is an Integer rather than an int so that it too can be left out. There
 * are no checks or links between fields; every getter returns exactly what its setter stored.
 */
package nl.brabezo.geon.restcontract.model.auth;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import nl.brabezo.geon.restcontract.model.attachment.RAvatarAttachment;
import nl.brabezo.geon.restcontract.model.identity.RDigestSetting;

/**
 * Instellingen van het eigen account. Every field may stay null, which leaves that setting
 * unchanged, so one object can carry only the names, the e-mail address, the passwords, the
 * avatar or the digest. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RAccountSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String firstname;

	private String surname;

	private String email;

	/**
	 * The three password fields travel together: oldPassword for the current password, newPassword
	 * and repeatPassword for the new one entered twice. This bean only carries them and compares
	 * nothing.
	 */
	private String oldPassword;

	private String newPassword;

	private String repeatPassword;

	private RAvatarAttachment avatar;

	/**
	 * Sent independently of digestHour, so either can be null while the other is set.
	 */
	private RDigestSetting digestSetting;

	/**
	 * Hour of the day (0 - 23) at which the daily digest is sent.
	 */
	private Integer digestHour;

	public String getFirstname()
	{
		return firstname;
	}

	public void setFirstname(String firstname)
	{
		this.firstname = firstname;
	}

	public String getSurname()
	{
		return surname;
	}

	public void setSurname(String surname)
	{
		this.surname = surname;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getOldPassword()
	{
		return oldPassword;
	}

	public void setOldPassword(String oldPassword)
	{
		this.oldPassword = oldPassword;
	}

	public String getNewPassword()
	{
		return newPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}

	public String getRepeatPassword()
	{
		return repeatPassword;
	}

	public void setRepeatPassword(String repeatPassword)
	{
		this.repeatPassword = repeatPassword;
	}

	public RAvatarAttachment getAvatar()
	{
		return avatar;
	}

	public void setAvatar(RAvatarAttachment avatar)
	{
		this.avatar = avatar;
	}

	public RDigestSetting getDigestSetting()
	{
		return digestSetting;
	}

	public void setDigestSetting(RDigestSetting digestSetting)
	{
		this.digestSetting = digestSetting;
	}

	public Integer getDigestHour()
	{
		return digestHour;
	}

	public void setDigestHour(Integer digestHour)
	{
		this.digestHour = digestHour;
	}
}
