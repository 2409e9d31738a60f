/*
 * Request event naming a chat room by boxed id, which may be null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetPrivacySettingsForGuardiansEvent
{
	private Long chatRoomId;

	public GetPrivacySettingsForGuardiansEvent(Long chatRoomId)
	{
		this.chatRoomId = chatRoomId;
	}

	public Long getChatRoomId()
	{
		return chatRoomId;
	}
}
