/*
 * Groups marker subclasses of SecurityKeys under one abstract parent. None of the nested classes
 * adds fields or methods, so each one is told apart only by its class. Adding a key means adding
 * another empty nested subclass with its own serialVersionUID.
 */
package nl.brabezo.geon.restcontract.model;

import nl.brabezo.cobra.restcontract.model.SecurityKeys;

public abstract class GeonSecurityKeys extends SecurityKeys
{
	private static final long serialVersionUID = 1L;

	/**
	 * Nested classes are static, so each can be created without an instance of the outer class.
	 */
	public static class ResubmitYearbook extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}

	public static class ArchiveChild extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}

	public static class CRMImport extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}

	public static class InviteGuardians extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}

	public static class StartPilotPricingPlan extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}

	public static class OrganisationPricingPlan extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}

	public static class ParnassysImport extends GeonSecurityKeys
	{
		private static final long serialVersionUID = 1L;
	}
}
