package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.RAccountDeleteToken;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RDoNotDisturbPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.migration.RParnasSysMigrationMatchSummary;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls about the logged-in account itself: its identity, counters, settings and session. The
 * overloads with Authorization and role headers are for a given account rather than the active
 * one; a null header value is left off, so the client's own headers apply.
 */
public interface MeApi
{
	@GET("me")
	Call<RAccount> me();

	@GET("me")
	Call<RAccount> me(@Header("Authorization") String authorization);

	/**
	 * The account behind the credentials; also used to read the current account.
	 */
	@GET("me/login")
	Call<RAccount> loginParent(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role);

	/**
	 * The account carries the ParnasSys credentials as additional object parnassyscredentials.
	 */
	@GET("me/login/parnassys?additional=parnassyscredentials")
	Call<RAccount> loginTeacherParnasSys(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role,
		@Header("X-psys-token") String psysToken);

	@PUT("me/openapp")
	Call<RAccount> openApp(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role);

	/**
	 * Tells ParnasSys the tokens were issued or refreshed.
	 */
	@PUT("me/notifyparnassys")
	Call<Void> notifyParnasSys(@Header("Authorization") String authorization);

	/**
	 * Ends the session at the ParnasSys identity provider.
	 */
	@POST("me/logoffparnassys")
	Call<Void> logoffParnassys(@Header("Authorization") String authorization);

	/**
	 * Ends the session at the Parro login host.
	 */
	@POST("me/logoff")
	Call<Void> logoffParent(@Header("Authorization") String authorization);

	/**
	 * The unread counts of the current role.
	 */
	@GET("me/unreadcount")
	Call<RUnreadCount> getUnreadCount();

	/**
	 * The unread counts of every role of the account, one item per role.
	 */
	@GET("me/unreadcount/all")
	Call<LinkableWrapper<RUnreadCount>> getAllUnreadCount(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role);

	@PUT("me/markallasread")
	Call<Void> markAllItemsAsRead();

	/**
	 * The url is the link of the e-mail the app was opened from.
	 */
	@PUT("me/mandrillopened")
	Call<Void> markOpenedMandrill(@Query("url") String url);

	@GET("me/teacher/{teacher_id}")
	Call<RTeacher> refreshTeacher(@Path("teacher_id") Long teacherId);

	@GET("me/role/{role_id}/donotdisturb")
	Call<LinkableWrapper<RDoNotDisturbPrimer>> getDoNotDisturb(@Path("role_id") Long roleId);

	/**
	 * The created primer comes back as the first item.
	 */
	@POST("me/role/{role_id}/donotdisturb")
	Call<LinkableWrapper<RDoNotDisturbPrimer>> postDoNotDisturb(
		@Path("role_id") Long roleId,
		@Body LinkableWrapper<RDoNotDisturbPrimer> doNotDisturb);

	@PUT("me/role/{role_id}/donotdisturb/{id}")
	Call<RDoNotDisturbPrimer> putDoNotDisturb(
		@Path("role_id") Long roleId,
		@Path("id") Long id,
		@Body RDoNotDisturbPrimer doNotDisturb);

	@DELETE("me/role/{role_id}/donotdisturb/{id}")
	Call<Response<Void>> deleteDoNotDisturb(@Path("role_id") Long roleId, @Path("id") Long id);

	@DELETE("me/identity/{identity_id}/avatar/{avatar_id}")
	Call<Void> deleteAvatar(@Path("identity_id") Long identityId, @Path("avatar_id") Long avatarId);

	@POST("me/forgotpassword")
	Call<Void> forgotPassword(@Query("email") String email);

	@POST("me/resendverificationmail")
	Call<Void> resendVerificationMail(@Query("email") String email);

	/**
	 * Undoes a pending deletion of the account.
	 */
	@PUT("me/recover")
	Call<Void> recoverAccount(@Query("token") String recoveryToken);

	/**
	 * With forget, the account's data is removed as well.
	 */
	@PUT("me/deactivate")
	Call<Void> deactivateAccount(@Query("forget") boolean forget);

	@GET("me/deletetoken")
	Call<RAccountDeleteToken> getAccountDeleteToken();

	@GET("me/organisation")
	Call<LinkableWrapper<ROrganisationPrimer>> getOrganisations();

	@PUT("me/organisation/{organisation_id}/pilot")
	Call<Void> startPilot(@Path("organisation_id") Long organisationId);

	@GET("me/privacycentresetting")
	Call<LinkableWrapper<RPrivacyCentreSetting>> getPrivacyCentreSettings();

	/**
	 * The stored setting comes back as the first item.
	 */
	@POST("me/privacycentresetting")
	Call<LinkableWrapper<RPrivacyCentreSetting>> postPrivacyCentreSettings(
		@Body LinkableWrapper<RPrivacyCentreSetting> privacyCentreSettings);

	/**
	 * The account with the e-mail address ParnasSys knows for this guardian.
	 */
	@GET("me/migration/parnassysemail")
	Call<RAccount> getParnassysEmail();

	@GET("me/migration/summary")
	Call<RParnasSysMigrationMatchSummary> getParentSummary();

	@GET("me/migration/group/{group_id}")
	Call<RMigrationGroup> getUnmatchedAccountsForGroup(@Path("group_id") Long groupId);

	@GET("me/migration/group/{group_id}/child/{child_id}/guardian")
	Call<LinkableWrapper<RMigrationGuardian>> getUnmatchedMigrationGuardians(
		@Path("group_id") Long groupId,
		@Path("child_id") Long childId);

	@POST("me/migration/requestaccount")
	Call<Void> requestParnassysAccount();

	@POST("me/migration/verifymail")
	Call<Void> sendVerifyMail();

	@POST("me/migration/verifycode")
	Call<Void> sendVerifiyCode(@Query("code") String verificationCode);

	@POST("me/migration/notme")
	Call<Void> matchNotMe();
}
