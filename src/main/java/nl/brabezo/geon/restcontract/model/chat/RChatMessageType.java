/*
 * Chat message kinds named by this enum: TEXT, STATUS and UNKNOWN.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatMessageType
{
	TEXT,

	STATUS,

	UNKNOWN
}
