package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

/**
 * Een leerling of deelnemer onder de verantwoordelijkheid van deze identiteit.
 * Een kind kan in meerdere groepen worden ondergebracht, bijvoorbeeld school
 * en buitenschoolse opvang of club.
 * 
 */
@WriteScope(RChild.class)
public class RChild extends RChildPrimer
{
	private static final long serialVersionUID = 1L;
}
