/*
 * Deprecated name for RExternalChatMessageChildRecipient; it adds no fields, so it reads and
 * writes the same JSON.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class RChildRecipient extends RExternalChatMessageChildRecipient
{
	private static final long serialVersionUID = 1L;

	public RChildRecipient()
	{
		super();
	}

}
