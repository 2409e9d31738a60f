/*
 * Deprecated name for RExternalPaymentChatTextMessage, with no fields of its own.
 */
package nl.brabezo.geon.restcontract.model.chat;

@Deprecated
public class RPaymentMessage extends RExternalPaymentChatTextMessage
{
	private static final long serialVersionUID = 1L;

	public RPaymentMessage()
	{
		super();
	}

}
