/*
 * Answer to the yearbook settings request, holding either the list of settings or the Retrofit
 * error. The constructor used decides which field is set and the other remains null, so check
 * getRetrofitError() first.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

public class GetYearbookSettingsResponseEvent {
	private List<RYearbookSetting> yearbookSetting;
	private RetrofitError retrofitError;

	public GetYearbookSettingsResponseEvent(List<RYearbookSetting> yearbookSetting) {
		this.yearbookSetting = yearbookSetting;
	}

	public GetYearbookSettingsResponseEvent(RetrofitError retrofitError) {
		this.retrofitError = retrofitError;
	}

	public List<RYearbookSetting> getYearbookSetting() {
		return yearbookSetting;
	}

	public RetrofitError getRetrofitError() {
		return retrofitError;
	}
}
