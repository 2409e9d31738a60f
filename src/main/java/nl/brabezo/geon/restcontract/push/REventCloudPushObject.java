/*
 * Push notification that adds a group to the base push fields and lets the caller choose the
 * action. Build one with builder(action), chain base setters and group, then call build(); or use
 * the public constructor and setGroup.
 */
package nl.brabezo.geon.restcontract.push;

public class REventCloudPushObject extends RCloudPushObject
{

	private static final long serialVersionUID = 1L;

	private String group;

	public REventCloudPushObject(RCloudPushAction action)
	{
		super(action);
	}

	/**
	 * Protected rather than private, so subclasses and classes in this package can also create an
	 * object from an event builder.
	 */
	protected REventCloudPushObject(REventCloudPushObjectBuilder builder)
	{
		super(builder);
		this.group = builder.group;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public static REventCloudPushObjectBuilder builder(RCloudPushAction action)
	{
		return new REventCloudPushObjectBuilder(action);
	}

	public static class REventCloudPushObjectBuilder extends
			RCloudPushObject.Builder<REventCloudPushObjectBuilder>
	{
		private String group;

		public REventCloudPushObjectBuilder(RCloudPushAction action)
		{
			super(action);
		}

		public REventCloudPushObjectBuilder group(String group)
		{
			this.group = group;
			// Returns this, which matches what self() returns, so the chain stays typed as this
			// builder.
			return this;
		}

		public REventCloudPushObject build()
		{
			return new REventCloudPushObject(this);
		}

		@Override
		protected REventCloudPushObjectBuilder self()
		{
			return this;
		}
	}
}
