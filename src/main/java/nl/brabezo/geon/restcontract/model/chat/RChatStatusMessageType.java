/*
 * Kinds carried by RChatStatusMessage: membership, reply, title, admin and update changes, plus
 * UNKNOWN.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatStatusMessageType
{
	START,

	ENTER,

	LEAVE,

	REPLIES_DISABLED,

	REPLIES_ENABLED,

	TITLE_CHANGED,

	ADMIN_ADD,

	ADMIN_REMOVE,

	MESSAGE_NEEDS_UPDATE,

	ACC_REQ_NEEDS_UPDATE,

	UNKNOWN;
}
