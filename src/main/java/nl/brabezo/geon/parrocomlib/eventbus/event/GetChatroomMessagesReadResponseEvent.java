/*
 * Result of a read-messages request for a chat room. Success stores one RAbstractChatMessage and
 * failure stores the RetrofitError. Each constructor leaves the other field null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;

public class GetChatroomMessagesReadResponseEvent
{
	private RetrofitError retrofitError;
	private RAbstractChatMessage abstractChatMessage;

	public GetChatroomMessagesReadResponseEvent(RAbstractChatMessage abstractChatMessage)
	{
		this.abstractChatMessage = abstractChatMessage;
	}

	public GetChatroomMessagesReadResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RAbstractChatMessage getAbstractChatMessage()
	{
		return abstractChatMessage;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
