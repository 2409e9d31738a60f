/*
 * Result of the system news request, holding either the news list or the Retrofit error. Each
 * constructor assigns a single field and leaves the other null, so the constructors never set
 * both.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

/**
 * Response event of {@link GetSystemNewsEvent}
 */
public class GetSystemNewsResponseEvent {

	private List<RSystemNewsEvent> systemNewsList;
	private RetrofitError retrofitError;

	public GetSystemNewsResponseEvent(List<RSystemNewsEvent> systemNewsList) {
		this.systemNewsList = systemNewsList;
	}

	public GetSystemNewsResponseEvent(RetrofitError retrofitError) {
		this.retrofitError = retrofitError;
	}

	public List<RSystemNewsEvent> getSystemNewsList() {
		return systemNewsList;
	}

	/**
	 * Null when the list constructor was used, so a non-null value marks the failed case.
	 */
	public RetrofitError getRetrofitError() {
		return retrofitError;
	}
}
