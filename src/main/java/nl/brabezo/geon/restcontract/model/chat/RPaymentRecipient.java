/*
 * Deprecated name for RExternalPaymentChatMessageChildRecipient; it adds no fields and skips
 * unknown JSON properties.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class RPaymentRecipient extends RExternalPaymentChatMessageChildRecipient
{
	private static final long serialVersionUID = 1L;

	public RPaymentRecipient()
	{
		super();
	}

}
