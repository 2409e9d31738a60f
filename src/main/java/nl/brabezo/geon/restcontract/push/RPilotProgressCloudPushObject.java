/*
 * Push object for the PILOTPROGRESS action; it adds no fields to the base push data.
 */
package nl.brabezo.geon.restcontract.push;

public class RPilotProgressCloudPushObject extends RCloudPushObject
{

	private static final long serialVersionUID = 1L;

	public RPilotProgressCloudPushObject()
	{
		super(RCloudPushAction.PILOTPROGRESS);
	}

	/**
	 * Private, so build() on the nested builder is the only way to turn builder values into an
	 * object.
	 */
	private RPilotProgressCloudPushObject(RPilotProgressCloudPushObjectBuilder builder)
	{
		super(builder);
	}

	public static RPilotProgressCloudPushObjectBuilder builder()
	{
		// The public builder constructor accepts any action; going through this factory keeps the
		// action at PILOTPROGRESS.
		return new RPilotProgressCloudPushObjectBuilder(RCloudPushAction.PILOTPROGRESS);
	}

	public static class RPilotProgressCloudPushObjectBuilder extends
			RCloudPushObject.Builder<RPilotProgressCloudPushObjectBuilder>
	{
		public RPilotProgressCloudPushObjectBuilder(RCloudPushAction action)
		{
			super(action);
		}

		public RPilotProgressCloudPushObject build()
		{
			return new RPilotProgressCloudPushObject(this);
		}

		@Override
		protected RPilotProgressCloudPushObjectBuilder self()
		{
			return this;
		}
	}
}
