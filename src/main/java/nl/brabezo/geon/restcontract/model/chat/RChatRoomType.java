/*
 * Room types; BOT and CALENDAR override isManualType to return false, while GROUP, SINGLE, FAMILY
 * and UNKNOWN keep the default true.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatRoomType
{
	GROUP,

	SINGLE,

	BOT
	{
		@Override
		public boolean isManualType()
		{
			return false;
		}
	},

	CALENDAR
	{
		@Override
		public boolean isManualType()
		{
			return false;
		}
	},

	FAMILY,

	UNKNOWN;

	public boolean isManualType()
	{
		return true;
	}
}
