/*
 * Holds the string names of permission categories, alongside those inherited from
 * PermissionCategory; the contract service compares them by plain string equality.
 */
package nl.brabezo.geon.restcontract.security;

import nl.brabezo.cobra.restcontract.security.PermissionCategory;

public class GeonPermissionCategory extends PermissionCategory
{
	public static final String OWNER = "OWNER";

	public static final String ORGANISATION = "ORGANISATION";

	public static final String TEACHER = "TEACHER";

	public static final String ADMINISTRATOR = "ADMINISTRATOR";

	public static final String GUARDIAN = "GUARDIAN";

}
