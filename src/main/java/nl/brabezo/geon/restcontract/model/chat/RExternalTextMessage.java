/*
 * Deprecated name for RExternalChatTextMessage with no fields of its own; unknown JSON properties
 * are skipped on read.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated
public class RExternalTextMessage extends RExternalChatTextMessage
{
	private static final long serialVersionUID = 1L;

	public RExternalTextMessage()
	{
		super();
	}

}
