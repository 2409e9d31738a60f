/*
 * Holds one child's membership of a group as a resource: the group data inherited from
 * RGroupPrimer plus the child's name and separate archive flags for the child and for the group.
 * All state is plain fields with getters and setters, with no logic between them.
 */
package nl.brabezo.geon.restcontract.model.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@OnResource(rel = "koppeling", value = "childgroup", under = RChildPrimer.class)
@PartOf(RChild.class)
@WriteScope(RChildGroupPrimer.class)
public class RChildGroupPrimer extends RGroupPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * The child's name is the only field declared here that is marked as a required JSON property.
	 */
	@JsonProperty(required = true)
	private String childName;

	/**
	 * Neither this flag nor groupArchived is derived from the other or from inherited state; each
	 * is set on its own.
	 */
	private boolean childArchived;

	private boolean groupArchived;

	/**
	 * Starts at 0 when it is never set.
	 */
	private int inviteNumberOfGuardians = 0;

	public String getChildName()
	{
		return this.childName;
	}

	public void setChildName(String childName)
	{
		this.childName = childName;
	}

	public boolean isChildArchived()
	{
		return childArchived;
	}

	public void setChildArchived(boolean childArchived)
	{
		this.childArchived = childArchived;
	}

	public boolean isGroupArchived()
	{
		return groupArchived;
	}

	public void setGroupArchived(boolean groupArchived)
	{
		this.groupArchived = groupArchived;
	}

	public int getInviteNumberOfGuardians()
	{
		return inviteNumberOfGuardians;
	}

	public void setInviteNumberOfGuardians(int inviteNumberOfGuardians)
	{
		this.inviteNumberOfGuardians = inviteNumberOfGuardians;
	}
}
