/*
 * External text message that also states an amount in euros, marked required for Jackson; the
 * boxed Float is null until set.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RExternalPaymentChatTextMessage extends RExternalChatTextMessage
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private Float amountInEuro;

	public RExternalPaymentChatTextMessage()
	{
		super();
	}

	public Float getAmountInEuro()
	{
		return amountInEuro;
	}

	public void setAmountInEuro(Float amountInEuro)
	{
		this.amountInEuro = amountInEuro;
	}

}
