/*
 * Declares the two Retrofit calls to the token endpoint, one exchanging a code and one exchanging
 * a refresh token, and both return ROAuth2Tokens.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface OAuth2Api
{
	/**
	 * Values go into the query string next to the fixed session=no_session, while the caller
	 * supplies the Content-Type header and the String body.
	 */
	@POST("oauth2/token?session=no_session")
	Call<ROAuth2Tokens> token(
		@Header("Content-Type") String contentType,
		@Query("grant_type") String grantType,
		@Query("client_id") String deviceIdentifier,
		@Query("code_verifier") String challenge,
		@Query("code") String code,
		@Body String dontCare);

	@POST("oauth2/token?session=no_session")
	Call<ROAuth2Tokens> refreshtoken(
		@Header("Content-Type") String contentType,
		@Query("grant_type") String grantType,
		@Query("client_id") String deviceIdentifier,
		@Query("refresh_token") String refreshToken,
		@Body String dontCare);
}
