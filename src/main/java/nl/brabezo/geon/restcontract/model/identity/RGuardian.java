package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

/**
 * Een persoon die voor een of meerdere kinderen verantwoordelijk is.
 * 
 * 
 */
@WriteScope(RGuardian.class)
public class RGuardian extends RGuardianPrimer
{
	private static final long serialVersionUID = 1L;
}
