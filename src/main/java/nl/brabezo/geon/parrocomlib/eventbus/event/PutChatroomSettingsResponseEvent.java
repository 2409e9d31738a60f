/*
 * Result of putting chat room settings: success holds the returned RChatRoomSettings, while
 * failure forwards the RetrofitError to the superclass and leaves the settings field null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomSettings;

public class PutChatroomSettingsResponseEvent extends AbstractResponseFailedEvent
{

	private RChatRoomSettings chatRoomSettings;

	public PutChatroomSettingsResponseEvent(RChatRoomSettings chatRoomSettings)
	{
		this.chatRoomSettings = chatRoomSettings;
	}

	public PutChatroomSettingsResponseEvent(RetrofitError retrofitError)
	{
		super(retrofitError);
	}

	public RChatRoomSettings getChatRoomSettings()
	{
		return chatRoomSettings;
	}

}
