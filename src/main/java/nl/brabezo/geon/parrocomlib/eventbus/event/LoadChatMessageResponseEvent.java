/*
 * Result of a chat message load, built on AbstractLoadResponseEvent. It carries either the loaded
 * messages with their response range or a Retrofit error, each passed straight to the superclass
 * constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;

public class LoadChatMessageResponseEvent extends AbstractLoadResponseEvent<RAbstractChatMessage> {
	public LoadChatMessageResponseEvent(
		List<RAbstractChatMessage> chatMessages,
		ResponseRange responseRange) {
		super(chatMessages, responseRange);
	}

	public LoadChatMessageResponseEvent(RetrofitError retrofitError) {
		super(retrofitError);
	}
}
