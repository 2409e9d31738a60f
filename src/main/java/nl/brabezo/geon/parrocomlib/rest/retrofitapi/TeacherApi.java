/*
 * Declares one Retrofit call that lists teachers with three extra fields requested, paged by a
 * Range header.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface TeacherApi
{
	/**
	 * The additional key in the fixed path is sent three times, and queryMap entries are appended
	 * after it.
	 */
	@GET("teacher/allowguardiancontactteacher?additional=accountstatus&additional=allowguardiancontactteacher&additional=allowguardiancontactguardians")
	Call<LinkableWrapper<RTeacherPrimer>> retrieve(
		@Header("Range") RequestRange requestRange,
		@QueryMap Map<String, String> queryMap);
}
