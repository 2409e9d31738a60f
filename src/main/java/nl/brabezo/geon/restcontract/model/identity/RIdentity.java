/*
 * Full identity view: the identity primer plus a required email, an avatar attachment and one list
 * for each role: guardian, child and teacher. getRoles merges the teacher and guardian lists into
 * one list of RIdentityLinkedPrimer.
 */
package nl.brabezo.geon.restcontract.model.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.attachment.RAvatarAttachment;

@WriteScope(RIdentity.class)
public class RIdentity extends RIdentityPrimer
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private String email;

	private RAvatarAttachment avatar;

	private List<RGuardianPrimer> guardians = new ArrayList<RGuardianPrimer>();

	private List<RChildPrimer> children = new ArrayList<RChildPrimer>();

	/**
	 * Holds full RTeacher objects, while the guardian and child lists hold primers.
	 */
	private List<RTeacher> teachers = new ArrayList<RTeacher>();

	public RAvatarAttachment getAvatar()
	{
		return avatar;
	}

	public void setAvatar(RAvatarAttachment avatar)
	{
		this.avatar = avatar;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public List<RGuardianPrimer> getGuardians()
	{
		return guardians;
	}

	public void setGuardians(List<RGuardianPrimer> guardians)
	{
		this.guardians = guardians;
	}

	public List<RChildPrimer> getChildren()
	{
		return children;
	}

	public void setChildren(List<RChildPrimer> children)
	{
		this.children = children;
	}

	public List<RTeacher> getTeachers()
	{
		return teachers;
	}

	public void setTeachers(List<RTeacher> teachers)
	{
		this.teachers = teachers;
	}

	/**
	 * Builds a fresh list on each call, with teachers first and then guardians; children are left
	 * out. Neither list may be null, since addAll(null) throws a NullPointerException. Adding to
	 * the result does not change the identity's own lists, but the elements are the same objects.
	 */
	public List<RIdentityLinkedPrimer> getRoles()
	{
		List<RIdentityLinkedPrimer> roles = new ArrayList<RIdentityLinkedPrimer>();
		roles.addAll(getTeachers());
		roles.addAll(getGuardians());
		return roles;
	}

}
