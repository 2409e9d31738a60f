/*
 * Kinds of interaction event; ACCESS_REQUEST is the one kind defined.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatInteractionEventType
{
	ACCESS_REQUEST
}
