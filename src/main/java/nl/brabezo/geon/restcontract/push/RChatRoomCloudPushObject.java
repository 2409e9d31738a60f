/*
 * Push object for a change in the list of chat rooms; it adds no fields of its own and sets the
 * action to CHATROOM.
 */
package nl.brabezo.geon.restcontract.push;

public class RChatRoomCloudPushObject extends RCloudPushObject
{

	private static final long serialVersionUID = 1L;

	public RChatRoomCloudPushObject()
	{
		super(RCloudPushAction.CHATROOM);
	}

	private RChatRoomCloudPushObject(RChatRoomCloudPushObjectBuilder builder)
	{
		super(builder);
	}

	/**
	 * Only this factory and the no-argument constructor fix the action to CHATROOM; the public
	 * builder constructor keeps whatever action it is given.
	 */
	public static RChatRoomCloudPushObjectBuilder builder()
	{
		return new RChatRoomCloudPushObjectBuilder(RCloudPushAction.CHATROOM);
	}

	public static class RChatRoomCloudPushObjectBuilder extends
			RCloudPushObject.Builder<RChatRoomCloudPushObjectBuilder>
	{
		public RChatRoomCloudPushObjectBuilder(RCloudPushAction action)
		{
			super(action);
		}

		public RChatRoomCloudPushObject build()
		{
			return new RChatRoomCloudPushObject(this);
		}

		@Override
		protected RChatRoomCloudPushObjectBuilder self()
		{
			return this;
		}
	}
}
