/*
 * Extends the full child membership with the list of group guardians attached to it.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

/**
 * Geeft alle personen weer die gekoppeld zijn aan de child-group.
 * 
 */
@WriteScope(RGroupChildGuardians.class)
public class RGroupChildGuardians extends RGroupChild
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty by default; after setGuardians(null), the getter returns null.
	 */
	private List<RGroupGuardianPrimer> guardians = new ArrayList<>();

	public List<RGroupGuardianPrimer> getGuardians()
	{
		return guardians;
	}

	public void setGuardians(List<RGroupGuardianPrimer> guardians)
	{
		this.guardians = guardians;
	}
}
