/*
 * Result of loading teachers available for chat. Depending on which constructor ran, either the
 * RTeacher list or the RetrofitError is set, and the other field stays null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

public class GetAvailableTeachersForChatResponseEvent
{
	private List<RTeacher> teachers;
	private RetrofitError retrofitError;

	public GetAvailableTeachersForChatResponseEvent (List<RTeacher> teachers)
	{
		this.teachers = teachers;
	}

	public GetAvailableTeachersForChatResponseEvent (RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public List<RTeacher> getTeachers()
	{
		return teachers;
	}

	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
