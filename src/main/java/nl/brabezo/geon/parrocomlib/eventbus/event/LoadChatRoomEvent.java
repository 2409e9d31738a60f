/*
 * Request to load chat rooms, built on AbstractLoadEvent. It carries the rooms already held, an
 * optional RequestRange and, in two of its forms, an explicit lastModifiedSinceOnly flag.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

public class LoadChatRoomEvent extends AbstractLoadEvent<RChatRoomPrimer> {

	/**
	 * Unlike the other load events, the forms without a flag call the superclass's two-argument
	 * constructor directly. The flag's value there is whatever that constructor chooses.
	 */
	public LoadChatRoomEvent(List<RChatRoomPrimer> chatRooms, RequestRange requestRange) {
		super(chatRooms, requestRange);
	}

	public LoadChatRoomEvent(
		List<RChatRoomPrimer> chatRooms,
		RequestRange requestRange,
		boolean lastModifiedSinceOnly) {
		super(chatRooms, requestRange, lastModifiedSinceOnly);
	}

	/**
	 * Passes null as the range.
	 */
	public LoadChatRoomEvent(List<RChatRoomPrimer> chatRooms) {
		super(chatRooms, null);
	}

	public LoadChatRoomEvent(List<RChatRoomPrimer> chatRooms, boolean lastModifiedSinceOnly) {
		super(chatRooms, null, lastModifiedSinceOnly);
	}
}
