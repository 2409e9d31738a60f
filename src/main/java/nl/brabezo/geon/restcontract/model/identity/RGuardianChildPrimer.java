/*
 * Child primer seen from a guardian, adding the guardian's display name and cached avatar url as
 * two nullable strings. Its annotation places it under a guardian primer with rel "koppeling" and
 * path "guardianchild", found through a property-based under resolver, marks it part of RGuardian
 * and sets its own class as write scope.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.IUnderResolver;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

/**
 * A child seen from one of its guardians, exposed under a guardian; the counterpart of
 * RChildGuardianPrimer.
 */
@OnResource(rel = "koppeling", value = "guardianchild", underResolver = IUnderResolver.UnderResolverType.PropertyUnderResolver, under = RGuardianPrimer.class)
@PartOf(RGuardian.class)
@WriteScope(RGuardianChildPrimer.class)
public class RGuardianChildPrimer extends RChildPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * The guardian fields can stay null when no guardian is linked.
	 */
	private String guardianName;

	/**
	 * A copied url; nothing here keeps it in step with the guardian's own record.
	 */
	private String guardianCachedAvatarUrl;

	public String getGuardianName()
	{
		return guardianName;
	}

	public void setGuardianName(String guardianName)
	{
		this.guardianName = guardianName;
	}

	public String getGuardianCachedAvatarUrl()
	{
		return guardianCachedAvatarUrl;
	}

	public void setGuardianCachedAvatarUrl(String guardianCachedAvatarUrl)
	{
		this.guardianCachedAvatarUrl = guardianCachedAvatarUrl;
	}
}
