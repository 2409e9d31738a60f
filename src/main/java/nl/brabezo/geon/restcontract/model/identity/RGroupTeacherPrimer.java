/*
 * Teacher primer subtype with no fields of its own; its annotations register it under a group
 * primer with rel "koppeling" and path "groupteacher", make it part of RGroup and the primer for
 * RGroupTeacher.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PartOf;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;

/**
 * A teacher as member of a group, exposed as the "koppeling" link named groupteacher under a
 * group.
 */
@OnResource(rel = "koppeling", value = "groupteacher", under = RGroupPrimer.class)
@PartOf(RGroup.class)
@PrimerFor(RGroupTeacher.class)
public class RGroupTeacherPrimer extends RTeacherPrimer
{
	private static final long serialVersionUID = 1L;
}
