/*
 * Request to load chat messages for one room, built on AbstractLoadEvent. The messages already
 * held, an optional RequestRange and a lastModifiedSinceOnly flag go to the superclass, while the
 * room is kept here.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadChatMessageEvent extends AbstractLoadEvent<RAbstractChatMessage> {
	private RChatRoomPrimer chatRoomPrimer;

	/**
	 * Delegates to the four-argument constructor with the flag set to false.
	 */
	public LoadChatMessageEvent(
		RChatRoomPrimer chatRoomPrimer,
		List<RAbstractChatMessage> chatMessages,
		RequestRange requestRange) {
		this(chatRoomPrimer, chatMessages, requestRange, false);
	}

	public LoadChatMessageEvent(
		RChatRoomPrimer chatRoomPrimer,
		List<RAbstractChatMessage> chatMessages,
		RequestRange requestRange,
		boolean lastModifiedSinceOnly) {
		// Java requires the superclass call to come first, so the room is assigned after it.
		super(chatMessages, requestRange, lastModifiedSinceOnly);

		this.chatRoomPrimer = chatRoomPrimer;
	}

	public LoadChatMessageEvent(
		RChatRoomPrimer chatRoomPrimer,
		List<RAbstractChatMessage> chatMessages) {
		// With neither range nor flag this becomes (room, messages, null, false); the
		// three-argument boolean form below passes null for the range only.
		this(chatRoomPrimer, chatMessages, null, false);
	}

	public LoadChatMessageEvent(
		RChatRoomPrimer chatRoomPrimer,
		List<RAbstractChatMessage> chatMessages,
		boolean lastModifiedSinceOnly) {
		this(chatRoomPrimer, chatMessages, null, lastModifiedSinceOnly);
	}

	public RChatRoomPrimer getChatRoomPrimer() {
		return chatRoomPrimer;
	}
}
