/*
 * Declares the Retrofit calls for groups. It lists groups, reads reachability and invite counts,
 * and updates settings. Import and sync calls take an X-psys-token header and return an
 * RBackgroundProcess, and checkImportStatus reads a process by id with that same header. The
 * migration calls list groups and their guardians, then match a guardian either to a numeric id or
 * to the fixed oma segment. Each method only builds a Call, and nothing is sent until the caller
 * executes or enqueues it.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RAutoInviteCount;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGroup;
import nl.brabezo.geon.restcontract.model.identity.RPercentageReachableChildren;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GroupApi
{
	/**
	 * The additional=childavatar query is fixed in the path, so every listing asks for it, and
	 * nothing else is appended because the method takes no parameters.
	 */
	@GET("group?additional=childavatar")
	Call<LinkableWrapper<RGroupPrimer>> retrieve();

	@GET("group/{id}/percentagereachablechildren")
	Call<RPercentageReachableChildren> getPercentageReachableChildren(@Path("id") Long id);

	@PUT("group/{id}/settings")
	Call<Response<Void>> putGroupSettings(@Path("id") Long id, @Body RGroupSettings groupSettings);

	/**
	 * Each element of groupAvatarIdValues becomes its own group query parameter, so ids 4 and 9
	 * give group=4&group=9.
	 */
	@GET("parnassys/import")
	Call<RBackgroundProcess> importparnassysGroups(@Header("X-psys-token") String psysToken,
		@Query("group") List<Long> groupAvatarIdValues);

	@GET("parnassys/update")
	Call<RBackgroundProcess> syncparnassysGroups(@Header("X-psys-token") String psysToken);

	/**
	 * processId fills the {id} segment, and Retrofit rejects a null path value when it builds the
	 * request.
	 */
	@GET("process/{id}")
	Call<RBackgroundProcess> checkImportStatus(@Header("X-psys-token") String psysToken,
		@Path("id") Long processId);

	@GET("parnassys/group")
	Call<LinkableWrapper<RParnasSysGroup>> retrieveParnasSys(@Header("X-psys-token") String psysToken);

	@GET("migration/group")
	Call<LinkableWrapper<RMigrationGroup>> getMigrationGroups();

	@GET("migration/group/{id}/guardian")
	Call<LinkableWrapper<RMigrationGuardian>> getMigrationGuardians(@Path("id") Long groupId);

	/**
	 * Same path shape as matchParnassysguardian, but the last segment is the fixed text oma
	 * instead of a numeric id.
	 */
	@POST("migration/group/{group_id}/guardian/{parro_id}/match/oma")
	Call<Response<Void>> matchParnassysOma(@Path("group_id") Long groupid, @Path("parro_id") Long guardianId);

	@POST("migration/group/{group_id}/guardian/{parro_id}/match/{parnassys_id}")
	Call<Response<Void>> matchParnassysguardian(
		@Path("group_id") Long groupid,
		@Path("parro_id") Long guardianId,
		@Path("parnassys_id") Long parnassysId);

	@GET("group/{id}/invite")
	Call<RAutoInviteCount> getAutoInviteAmount(@Path("id") Long id);

	/**
	 * Same path as getAutoInviteAmount: GET there reads the count, while this PUT triggers the
	 * invite, and both answer with RAutoInviteCount.
	 */
	@PUT("group/{id}/invite")
	Call<RAutoInviteCount> autoInvite(@Path("id") Long id);
}
