/*
 * Fixed set of two constants, carried as the value of RPreferredIDP.
 */
package nl.brabezo.geon.restcontract.model.migration;

public enum PreferredIDP
{
	PARRO, PARNASSYS;
}
