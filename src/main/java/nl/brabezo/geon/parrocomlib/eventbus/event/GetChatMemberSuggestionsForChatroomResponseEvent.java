/*
 * Result of a chat member suggestion request. On success it holds the RChildGuardiansTeachers, and
 * on failure the RetrofitError. Whichever constructor ran leaves the other field null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;

public class GetChatMemberSuggestionsForChatroomResponseEvent
{
	private RetrofitError retrofitError;
	private RChildGuardiansTeachers childGuardiansTeachers;

	public GetChatMemberSuggestionsForChatroomResponseEvent(RChildGuardiansTeachers childGuardiansTeachers)
	{
		this.childGuardiansTeachers = childGuardiansTeachers;
	}

	/**
	 * The failure constructor keeps no suggestions, so getChildGuardiansTeachers returns null
	 * afterwards.
	 */
	public GetChatMemberSuggestionsForChatroomResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RChildGuardiansTeachers getChildGuardiansTeachers()
	{
		return childGuardiansTeachers;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
