/*
 * Chat message whose content is a status from RChatStatusMessageType, such as ENTER, LEAVE or
 * TITLE_CHANGED. The status is marked required for Jackson on top of the inherited identity.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RChatStatusMessage extends RAbstractChatMessage
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RChatStatusMessageType status;

	public RChatStatusMessage()
	{
		super();
	}

	public RChatStatusMessageType getStatus()
	{
		return status;
	}

	public void setStatus(RChatStatusMessageType status)
	{
		this.status = status;
	}

}
