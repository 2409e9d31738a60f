/*
 * Describes a guardian as seen from one child: the inherited guardian data plus the child's id,
 * name, cached avatar URL and enrolment time. The child fields are plain values with no link back
 * to an RChildPrimer object, and each of them stays null until it is set.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.IUnderResolver;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

import org.joda.time.DateTime;

@OnResource(rel = "koppeling", value = "childguardian", underResolver = IUnderResolver.UnderResolverType.PropertyUnderResolver, under = RChildPrimer.class)
@PartOf(RChild.class)
@WriteScope(RChildGuardianPrimer.class)
public class RChildGuardianPrimer extends RGuardianPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so an absent child id stays null instead of defaulting to 0.
	 */
	private Long childId;

	private String childName;

	private String childCachedAvatarUrl;

	/**
	 * Joda DateTime that stays null unless it is set.
	 */
	private DateTime childEnrolledSince;

	public Long getChildId()
	{
		return childId;
	}

	public void setChildId(Long childId)
	{
		this.childId = childId;
	}

	public String getChildName()
	{
		return childName;
	}

	public void setChildName(String childName)
	{
		this.childName = childName;
	}

	public String getChildCachedAvatarUrl()
	{
		return childCachedAvatarUrl;
	}

	public void setChildCachedAvatarUrl(String childCachedAvatarUrl)
	{
		this.childCachedAvatarUrl = childCachedAvatarUrl;
	}

	public DateTime getChildEnrolledSince()
	{
		return childEnrolledSince;
	}

	public void setChildEnrolledSince(DateTime childEnrolledSince)
	{
		this.childEnrolledSince = childEnrolledSince;
	}
}
