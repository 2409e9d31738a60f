/*
 * Declares two Retrofit overloads for the same guardianchild listing of one guardian. One filters
 * by any number of group ids and the other by a single event id, and both page through a Range
 * header and accept extra query parameters.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GuardianChildApi
{
	@GET("guardian/{id}/guardianchild")
	Call<LinkableWrapper<RGuardianChildPrimer>> retrieve(@Path("id") Long guardianId,
		@Query("group") List<Long> groupIdValues,
		@Header("Range") RequestRange requestRange,
		@QueryMap Map<String, String> params);

	/**
	 * Retrofit leaves a null eventId out of the query and drops a null requestRange header.
	 */
	@GET("guardian/{id}/guardianchild")
	Call<LinkableWrapper<RGuardianChildPrimer>> retrieve(
		@Path("id") Long guardianId,
		@Query("event") Long eventId,
		@Header("Range") RequestRange requestRange,
		@QueryMap Map<String, String> params);
}
