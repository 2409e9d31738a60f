/*
 * Extends RGuardianPrimer with a child, an email and a list of RMigrationParnassysGuardian
 * records, each stored and returned by plain accessors.
 */
package nl.brabezo.geon.restcontract.model.migration;

import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;

public class RMigrationGuardian extends RGuardianPrimer
{
	private static final long serialVersionUID = 1L;

	private RChildPrimer child;

	private String email;

	/**
	 * Null until setParnassysGuardians is called; the setter keeps the given list reference as is,
	 * so later changes to that list show through the getter.
	 */
	private List<RMigrationParnassysGuardian> parnassysGuardians;

	public RChildPrimer getChild()
	{
		return child;
	}

	public void setChild(RChildPrimer child)
	{
		this.child = child;
	}

	public List<RMigrationParnassysGuardian> getParnassysGuardians()
	{
		return parnassysGuardians;
	}

	public void setParnassysGuardians(List<RMigrationParnassysGuardian> parnassysGuardians)
	{
		this.parnassysGuardians = parnassysGuardians;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
}
