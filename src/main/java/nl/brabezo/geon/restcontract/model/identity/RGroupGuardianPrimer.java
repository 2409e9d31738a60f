/*
 * Guardian primer subtype with no fields of its own; its annotations register it under a group
 * primer with rel "koppeling" and path "groupguardian", make it part of RGroup and the primer for
 * RGroupGuardian.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;

/**
 * A guardian as member of a group, exposed as the "koppeling" link named groupguardian under a
 * group.
 */
@OnResource(rel = "koppeling", value = "groupguardian", under = RGroupPrimer.class)
@PartOf(RGroup.class)
@PrimerFor(RGroupGuardian.class)
public class RGroupGuardianPrimer extends RGuardianPrimer
{
	private static final long serialVersionUID = 1L;
}
