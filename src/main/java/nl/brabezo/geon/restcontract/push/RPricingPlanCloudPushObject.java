/*
 * Push object for the PRICINGPLAN action, sent when the pricing plan changes; it adds nothing to
 * the base push fields.
 */
package nl.brabezo.geon.restcontract.push;

public class RPricingPlanCloudPushObject extends RCloudPushObject
{

	private static final long serialVersionUID = 1L;

	public RPricingPlanCloudPushObject()
	{
		super(RCloudPushAction.PRICINGPLAN);
	}

	private RPricingPlanCloudPushObject(RPricingPlanCloudPushObjectBuilder builder)
	{
		super(builder);
	}

	public static RPricingPlanCloudPushObjectBuilder builder()
	{
		// Fixes the action to PRICINGPLAN, while the public builder constructor would take any
		// action passed to it.
		return new RPricingPlanCloudPushObjectBuilder(RCloudPushAction.PRICINGPLAN);
	}

	public static class RPricingPlanCloudPushObjectBuilder extends
			RCloudPushObject.Builder<RPricingPlanCloudPushObjectBuilder>
	{
		public RPricingPlanCloudPushObjectBuilder(RCloudPushAction action)
		{
			super(action);
		}

		/**
		 * Each call returns a new object built from the builder's current values.
		 */
		public RPricingPlanCloudPushObject build()
		{
			return new RPricingPlanCloudPushObject(this);
		}

		@Override
		protected RPricingPlanCloudPushObjectBuilder self()
		{
			return this;
		}
	}
}
