/*
 * Declares Retrofit calls that create, update and delete push identifiers. Most of them take
 * explicit Authorization and role headers. The single-argument post sends neither header itself,
 * so any authorization must come from how the client is built.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifier;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PushIdentifierApi
{
	@POST("pushidentifier")
	Call<LinkableWrapper<RPushIdentifier>> post(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role,
		@Body LinkableWrapper<RPushIdentifier> request);

	/**
	 * Same endpoint and body as the other post, differing only in the two header parameters.
	 */
	@POST("pushidentifier")
	Call<LinkableWrapper<RPushIdentifier>> post(@Body LinkableWrapper<RPushIdentifier> request);

	@PUT("pushidentifier/{id}")
	Call<RPushIdentifier> update(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role,
		@Path("id") Long id,
		@Body RPushIdentifier request);

	/**
	 * The two delete overloads reach different paths: this one passes the identifier text as a
	 * query parameter, and the other puts a numeric id in the path.
	 */
	@DELETE("pushidentifier")
	Call<Response<Void>> delete(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role,
		@Query("identifier") String identifierValue);

	@DELETE("pushidentifier/{id}")
	Call<Response<Void>> delete(
		@Header("Authorization") String authorization,
		@Header("parro-Authorization-Role") String role,
		@Path("id") Long id);
}
