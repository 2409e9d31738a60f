/*
 * Declares the Retrofit calls for the children of one group, and every call takes the group id as
 * its first path value. They list children with free query parameters, fetch one child or its
 * guardians, invite one guardian, and remove a group-guardian link. getInvitableGuardians returns
 * the same RInvitableGuardians type that bulkInvite takes as its body, so its result can be posted
 * back after editing.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildGuardians;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RInvitableGuardians;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GroupChildApi
{
	/**
	 * Each params entry becomes a query parameter, and Retrofit rejects a null map, key or value.
	 */
	@GET("group/{id}/groupchild")
	Call<LinkableWrapper<RGroupChildPrimer>> retrieve(@Path("id") Long groupId,
		@QueryMap Map<String, String> params);

	@GET("group/{id}/groupchild/invitableguardians")
	Call<RInvitableGuardians> getInvitableGuardians(@Path("id") Long groupId);

	@GET("group/{id}/groupchild/{group_child_id}")
	Call<RGroupChildPrimer> getGroupChild(
		@Path("id") Long groupId,
		@Path("group_child_id") Long groupChildId);

	@POST("group/{group_id}/groupchild/bulkinvite")
	Call<LinkableWrapper> bulkInvite(
		@Path("group_id") Long groupId,
		@Body RInvitableGuardians invitableGuardians);

	@DELETE("group/{id}/groupguardian/{group_guardian_id}")
	Call<Void> deleteGroupGuardianLink(
		@Path("id") Long groupId,
		@Path("group_guardian_id") Long groupGuardianId);

	/**
	 * Same path as retrieve, but with additional=parnassysguardians fixed in the query and no
	 * extra parameters.
	 */
	@GET("group/{id}/groupchild?additional=parnassysguardians")
	Call<LinkableWrapper<RGroupChildPrimer>> retrieveBulkInvitees(@Path("id") Long groupId);

	/**
	 * guardianId travels in the query string rather than the path, and a null guardianId leaves
	 * the parameter out.
	 */
	@POST("group/{group_id}/groupchild/{groupchild_id}/guardianinvite")
	Call<Void> inviteParnassysGuardian(
		@Path("group_id") Long groupId,
		@Path("groupchild_id") Long groupChildId,
		@Query("guardian") Long guardianId);

	@GET("group/{group_id}/groupchild/{groupchild_id}?additional=parnassysguardians")
	Call<RGroupChildGuardians> getGroupChildGuardians(
		@Path("group_id") Long groupId,
		@Path("groupchild_id") Long groupChildId);

}
