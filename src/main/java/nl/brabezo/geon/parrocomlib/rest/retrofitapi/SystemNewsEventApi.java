/*
 * Declares two Retrofit overloads that list system news events, one with a Range header and one
 * without, both taking free query parameters.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface SystemNewsEventApi
{
	/**
	 * Retrofit turns requestRange into the Range header through string conversion, and a null
	 * value drops the header.
	 */
	@GET("systemnews")
	Call<LinkableWrapper<RSystemNewsEvent>> retrieve(
		@Header("Range") RequestRange requestRange,
		@QueryMap Map<String, String> params);

	/**
	 * Retrieves system news without a Range header.
	 * 
	 * @param queryMap
	 */
	@GET("systemnews")
	Call<LinkableWrapper<RSystemNewsEvent>> retrieve(@QueryMap Map<String, String> queryMap);

}
