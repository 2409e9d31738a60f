/*
 * Concrete SecurityKeys subtype with a nested Authenticator subtype; neither adds state or
 * behaviour.
 */
package nl.brabezo.cobra.restcontract.model;

public class CobraSecurityKeys extends SecurityKeys
{
	private static final long serialVersionUID = 1L;

	public static class Authenticator extends CobraSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}
}
