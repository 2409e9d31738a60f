/*
 * Answer to a teachers-for-group request, built with either the teacher list or the Retrofit
 * error. The unused field stays null, so a handler tests getRetrofitError() for null before
 * reading getTeacherPrimers().
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class GetTeachersForGroupResponseEvent {

	private List<RTeacherPrimer> teacherPrimers;
	private RetrofitError retrofitError;

	public GetTeachersForGroupResponseEvent(List<RTeacherPrimer> teacherPrimers) {
		this.teacherPrimers = teacherPrimers;
	}

	public GetTeachersForGroupResponseEvent(RetrofitError retrofitError) {
		this.retrofitError = retrofitError;
	}

	public List<RTeacherPrimer> getTeacherPrimers() {
		return teacherPrimers;
	}

	public RetrofitError getRetrofitError() {
		return retrofitError;
	}
}
