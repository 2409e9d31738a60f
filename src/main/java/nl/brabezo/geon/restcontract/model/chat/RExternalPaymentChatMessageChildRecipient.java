/*
 * Child recipient that may also carry a payment link. It keeps the required child id from its
 * parent, and paymentLink stays null when the JSON omits it.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RExternalPaymentChatMessageChildRecipient
		extends RExternalChatMessageChildRecipient
{
	private static final long serialVersionUID = 1L;

	/**
	 * Must not be @JsonProperty(required = true)!
	 */
	private String paymentLink;

	public RExternalPaymentChatMessageChildRecipient()
	{
		super();
	}

	public String getPaymentLink()
	{
		return paymentLink;
	}

	public void setPaymentLink(String paymentLink)
	{
		this.paymentLink = paymentLink;
	}
}
