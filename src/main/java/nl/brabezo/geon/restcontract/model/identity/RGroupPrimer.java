/*
 * Group primer served on /group. It carries a group's name, schooljaar, flags, type,
 * member-specific state, counts and pricing plan, all as plain getters and setters. As an
 * IRRecipient it supplies getName and a computed getOmschrijving, which appends a year range when
 * schooljaar is set. A new instance starts active, stamgroep and NORMAL, with
 * allowGuardianContactGuardians false.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.event.IRRecipient;

import org.joda.time.DateTime;

@OnResource("/group")
@PrimerFor(RGroup.class)
public class RGroupPrimer extends GeonLinkable implements IRRecipient
{
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * A boxed Integer; null means no schooljaar and makes getOmschrijving return the plain name.
	 */
	private Integer schooljaar;

	private boolean active = true;

	private boolean stamgroep = true;

	private RGroupType type = RGroupType.NORMAL;

	private DateTime memberLastModifiedAt;

	/**
	 * Boxed, so an unset count stays null instead of 0.
	 */
	private Integer unreadCount;

	private boolean memberArchived;

	private boolean memberMuted;

	/**
	 * A boxed Boolean with no default, so it can be null, true or false. By contrast,
	 * allowGuardianContactGuardians is a primitive that starts at false.
	 */
	private Boolean allowGuardianContactTeacher;

	private boolean allowGuardianContactGuardians = false;

	/**
	 * These counts are primitives and start at 0.
	 */
	private int numberOfTeachers;

	private int numberOfChildren;

	private int numberOfGuardians;

	/**
	 * Het pricing plan dat actief is voor deze groep.
	 */
	private RPricingPlan pricingPlan;

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getSchooljaar()
	{
		return schooljaar;
	}

	public void setSchooljaar(Integer schooljaar)
	{
		this.schooljaar = schooljaar;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isStamgroep()
	{
		return stamgroep;
	}

	public void setStamgroep(boolean stamgroep)
	{
		this.stamgroep = stamgroep;
	}

	public RGroupType getType()
	{
		return type;
	}

	public void setType(RGroupType type)
	{
		this.type = type;
	}

	public DateTime getMemberLastModifiedAt()
	{
		return memberLastModifiedAt;
	}

	public void setMemberLastModifiedAt(DateTime memberLastModifiedAt)
	{
		this.memberLastModifiedAt = memberLastModifiedAt;
	}

	public Integer getUnreadCount()
	{
		return unreadCount;
	}

	public void setUnreadCount(Integer unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	public boolean isMemberArchived()
	{
		return memberArchived;
	}

	public void setMemberArchived(boolean memberArchived)
	{
		this.memberArchived = memberArchived;
	}

	public boolean isMemberMuted()
	{
		return memberMuted;
	}

	public void setMemberMuted(boolean memberMuted)
	{
		this.memberMuted = memberMuted;
	}

	public Boolean getAllowGuardianContactTeacher()
	{
		return allowGuardianContactTeacher;
	}

	public void setAllowGuardianContactTeacher(Boolean allowGuardianContactTeacher)
	{
		this.allowGuardianContactTeacher = allowGuardianContactTeacher;
	}

	public boolean isAllowGuardianContactGuardians()
	{
		return allowGuardianContactGuardians;
	}

	public void setAllowGuardianContactGuardians(boolean allowGuardianContactGuardians)
	{
		this.allowGuardianContactGuardians = allowGuardianContactGuardians;
	}

	public int getNumberOfTeachers()
	{
		return numberOfTeachers;
	}

	public void setNumberOfTeachers(int numberOfTeachers)
	{
		this.numberOfTeachers = numberOfTeachers;
	}

	public int getNumberOfChildren()
	{
		return numberOfChildren;
	}

	public void setNumberOfChildren(int numberOfChildren)
	{
		this.numberOfChildren = numberOfChildren;
	}

	public int getNumberOfGuardians()
	{
		return numberOfGuardians;
	}

	public void setNumberOfGuardians(int numberOfGuardians)
	{
		this.numberOfGuardians = numberOfGuardians;
	}

	public RPricingPlan getPricingPlan()
	{
		return pricingPlan;
	}

	public void setPricingPlan(RPricingPlan pricingPlan)
	{
		this.pricingPlan = pricingPlan;
	}

	@Override
	public String getOmschrijving()
	{
		// Without a schooljaar, the description is just the name, which may itself be null.
		if (getSchooljaar() == null)
		{
			return getName();
		}
		// Appends the range from schooljaar to schooljaar + 1. For name A and schooljaar 7 the
		// result is A (7 - 8). The + 1 unboxes and adds as an int, so Integer.MAX_VALUE wraps to a
		// negative number, and a null name prints as null.
		return getName() + " (" + getSchooljaar() + " - " + (getSchooljaar() + 1) + ")";
	}

}
