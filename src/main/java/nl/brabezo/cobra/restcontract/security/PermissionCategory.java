/*
 * String constants naming the categories used by permission category instances.
 */
package nl.brabezo.cobra.restcontract.security;

public class PermissionCategory
{
	public static final String LANDELIJK = "LANDELIJK";

	public static final String INSTANCE = "INSTANCE";

	public static final String SINGLETON = "SINGLETON";
}
