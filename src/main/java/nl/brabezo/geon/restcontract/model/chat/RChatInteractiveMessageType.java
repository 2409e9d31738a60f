/*
 * Statuses an interactive message can show for an access request.
 */
package nl.brabezo.geon.restcontract.model.chat;

public enum RChatInteractiveMessageType
{
	ACCESS_REQUEST,

	ACCESS_GRANTED,

	ACCESS_DENIED,

	ACCESS_REQUEST_DONE
}
