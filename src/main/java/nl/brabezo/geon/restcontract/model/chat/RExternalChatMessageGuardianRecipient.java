/*
 * Recipient addressed by a guardian id. Like the child and teacher recipients, getContextId
 * returns the subtype's own id, so code holding the base recipient type gets the id without
 * knowing the subtype. @JsonIgnore keeps it out of the JSON.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RExternalChatMessageGuardianRecipient extends RAbstractExternalChatMessageRecipient
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private long guardian;

	public RExternalChatMessageGuardianRecipient()
	{
		super();
	}

	public long getGuardian()
	{
		return guardian;
	}

	public void setGuardian(long guardian)
	{
		this.guardian = guardian;
	}

	@Override
	@JsonIgnore
	public long getContextId()
	{
		return getGuardian();
	}

}
