/*
 * Room states; only ACTIVE counts as active, so NO_ADMIN and DEACTIVATED_BY_ADMIN both report
 * inactive.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatRoomState
{
	ACTIVE,

	NO_ADMIN,

	DEACTIVATED_BY_ADMIN;

	public boolean isActive()
	{
		return equals(RChatRoomState.ACTIVE);
	}

	public boolean isInactive()
	{
		return !isActive();
	}
}
