/*
 * Represents a child inside a group, seen from the group side: the child primer fields plus the
 * group's name, the group's archive flag and a list of guardian ids to invite. Its child archive
 * flag is read from the inherited archived field rather than from a field of its own.
 */
package nl.brabezo.geon.restcontract.model.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.IUnderResolver;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@OnResource(rel = "koppeling", value = "groupchild", underResolver = IUnderResolver.UnderResolverType.PropertyUnderResolver, under = RGroupPrimer.class)
@PartOf(RGroup.class)
@PrimerFor(RGroupChild.class)
@WriteScope(RGroupChildPrimer.class)
public class RGroupChildPrimer extends RChildPrimer
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private String groupName;

	private boolean groupArchived;

	/**
	 * Holds ids as Long values and is empty by default; the setter stores the given list itself.
	 */
	private List<Long> inviteGuardians = new ArrayList<>();

	public String getGroupName()
	{
		return this.groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	/**
	 * There is no matching setter here. The value changes through the inherited setArchived, so
	 * after setArchived(true) this method returns true.
	 */
	public boolean isChildArchived()
	{
		return isArchived();
	}

	public boolean isGroupArchived()
	{
		return groupArchived;
	}

	public void setGroupArchived(boolean groupArchived)
	{
		this.groupArchived = groupArchived;
	}

	public List<Long> getInviteGuardians()
	{
		return inviteGuardians;
	}

	public void setInviteGuardians(List<Long> inviteGuardians)
	{
		this.inviteGuardians = inviteGuardians;
	}
}
