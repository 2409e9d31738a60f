/*
 * Gives the contract version as a number and as its name, "v41".
 */
package nl.brabezo.cobra.restcontract;

public final class ServiceContractVersion
{
	public static final int NUMBER = 41;

	public static final String NAME = "v" + NUMBER;
}
