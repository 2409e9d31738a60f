/*
 * Push object for the TEST action that carries an accounts string alongside the base fields.
 * accounts has no setter, so only the builder can fill it; the no-argument constructor leaves it
 * null.
 */
package nl.brabezo.geon.restcontract.push;

public class RTestCloudPushObject extends RCloudPushObject
{
	private static final long serialVersionUID = 1L;

	private String accounts;

	public RTestCloudPushObject()
	{
		super(RCloudPushAction.TEST);
	}

	/**
	 * super(builder) copies the base fields first, and only accounts is copied here.
	 */
	protected RTestCloudPushObject(RTestCloudPushObjectBuilder builder)
	{
		super(builder);
		this.accounts = builder.accounts;
	}

	public String getAccounts()
	{
		return accounts;
	}

	public static RTestCloudPushObjectBuilder builder()
	{
		// The factory fixes the action to TEST; the public builder constructor keeps whatever
		// action it receives.
		return new RTestCloudPushObjectBuilder(RCloudPushAction.TEST);
	}

	public static class RTestCloudPushObjectBuilder extends
			RCloudPushObject.Builder<RTestCloudPushObjectBuilder>
	{
		private String accounts;

		public RTestCloudPushObjectBuilder(RCloudPushAction action)
		{
			super(action);
		}

		public RTestCloudPushObjectBuilder accounts(String accounts)
		{
			this.accounts = accounts;
			return this;
		}

		public RTestCloudPushObject build()
		{
			return new RTestCloudPushObject(this);
		}

		@Override
		protected RTestCloudPushObjectBuilder self()
		{
			return this;
		}
	}
}
