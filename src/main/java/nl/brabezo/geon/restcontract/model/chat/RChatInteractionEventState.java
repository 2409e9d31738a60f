/*
 * States an interaction event can carry: open, approved, rejected or closed.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatInteractionEventState
{
	OPEN,

	APPROVED,

	REJECTED,

	CLOSED
}
