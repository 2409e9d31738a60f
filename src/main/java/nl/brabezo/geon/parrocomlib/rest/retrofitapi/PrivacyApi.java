/*
 * Declares Retrofit reads of privacy settings for groups and for one chatroom, each with
 * filter-parro=FALSE fixed in the path and an X-psys-token header.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacySetting;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface PrivacyApi
{
	/**
	 * Each id in the list becomes its own id query parameter, for example id=3&id=7.
	 */
	@GET("privacy/group?filter-parro=FALSE")
	Call<LinkableWrapper<RPrivacySetting>> getForGroups(
		@Query("id") List<Long> id,
		@Header("X-psys-token") String psysToken);

	@GET("privacy/chatroom?filter-parro=FALSE")
	Call<LinkableWrapper<RPrivacySetting>> getForGuardians(
		@Query("id") Long id,
		@Header("X-psys-token") String psysToken);
}
