/*
 * Describes a chat-message push notification, which holds the base push fields plus chat room,
 * requester name, chat-room child name, interaction event and a requester flag. An object comes
 * from the public constructor followed by setters, or from builder(action), whose chain ends in
 * build(), which hands the builder to the private constructor. Unlike the subclasses that fix
 * their action, this one lets the caller choose it.
 */
package nl.brabezo.geon.restcontract.push;

public class RChatMessageCloudPushObject extends RCloudPushObject
{

	private static final long serialVersionUID = 1L;

	private String chatRoom;

	private String requesterName;

	private String chatRoomChildName;

	private String interactionEvent;

	private boolean isRequester;

	public RChatMessageCloudPushObject(RCloudPushAction action)
	{
		super(action);
	}

	/**
	 * super(builder) first copies the shared push fields, and the lines after it copy only the
	 * chat fields, so any chat field left unset on the builder arrives as null or false.
	 */
	private RChatMessageCloudPushObject(RChatMessageCloudPushObjectBuilder builder)
	{
		super(builder);
		chatRoom = builder.chatRoom;
		requesterName = builder.requesterName;
		chatRoomChildName = builder.chatRoomChildName;
		interactionEvent = builder.interactionEvent;
		isRequester = builder.isRequester;
	}

	public String getChatRoom()
	{
		return chatRoom;
	}

	public void setChatRoom(String chatRoom)
	{
		this.chatRoom = chatRoom;
	}

	public String getRequesterName()
	{
		return requesterName;
	}

	public void setRequesterName(String requesterName)
	{
		this.requesterName = requesterName;
	}

	public String getInteractionEvent()
	{
		return interactionEvent;
	}

	public void setInteractionEvent(String interactionEvent)
	{
		this.interactionEvent = interactionEvent;
	}

	/**
	 * Because the getter is isRequester and the setter is setRequester, bean-style tools see this
	 * property as requester.
	 */
	public boolean isRequester()
	{
		return isRequester;
	}

	public void setRequester(boolean isRequester)
	{
		this.isRequester = isRequester;
	}

	public String getChatRoomChildName()
	{
		return chatRoomChildName;
	}

	public void setChatRoomChildName(String chatRoomChildName)
	{
		this.chatRoomChildName = chatRoomChildName;
	}

	public static RChatMessageCloudPushObjectBuilder builder(RCloudPushAction action)
	{
		return new RChatMessageCloudPushObjectBuilder(action);
	}

	/**
	 * Passing itself as the type argument makes the base setters, which return self(), keep the
	 * chain typed as this builder, so chat setters can follow base setters in any order.
	 */
	public static class RChatMessageCloudPushObjectBuilder extends
			RCloudPushObject.Builder<RChatMessageCloudPushObjectBuilder>
	{
		private String chatRoom;

		private String chatRoomChildName;

		private String interactionEvent;

		private boolean isRequester;

		private String requesterName;

		public RChatMessageCloudPushObjectBuilder(RCloudPushAction action)
		{
			super(action);
		}

		public RChatMessageCloudPushObjectBuilder chatRoom(String chatRoom)
		{
			this.chatRoom = chatRoom;
			return this;
		}

		public RChatMessageCloudPushObjectBuilder chatRoomChildName(String chatRoomChildName)
		{
			this.chatRoomChildName = chatRoomChildName;
			return this;
		}

		public RChatMessageCloudPushObjectBuilder requesterName(String requesterName)
		{
			this.requesterName = requesterName;
			return this;
		}

		public RChatMessageCloudPushObjectBuilder interactionEvent(String interactionEvent)
		{
			this.interactionEvent = interactionEvent;
			return this;
		}

		public RChatMessageCloudPushObjectBuilder isRequester(boolean isRequester)
		{
			this.isRequester = isRequester;
			return this;
		}

		/**
		 * Each call makes a new object from the builder's current values; the base constructor
		 * takes the localization argument lists by reference, so objects built from one builder
		 * share those lists.
		 */
		public RChatMessageCloudPushObject build()
		{
			return new RChatMessageCloudPushObject(this);
		}

		@Override
		protected RChatMessageCloudPushObjectBuilder self()
		{
			return this;
		}
	}
}
