/*
 * Retrofit interface for account setup: creating an account, looking up the identity provider
 * endpoint, and reading and updating account settings. Settings are read and written on the same
 * path, using the same RAccountSettings type.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.geon.parrocomlib.model.Endpoint;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.auth.RNewAccountBean;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

public interface CreateAccountApi {
    @POST("account/create")
    Call<RAccount> post(@Body RNewAccountBean bean);

    /**
     * All query parameters come from attributeMap, and the response is mapped to Endpoint.
     */
    @GET("migration/idp")
    Call<Endpoint> getIdpEndpoint(@QueryMap Map<String, String> attributeMap);

    @GET("accountsettings")
    Call<RAccountSettings> getAccountSettings();

    @PUT("accountsettings")
    Call<Response<Void>> updateAccountSettings(@Body RAccountSettings settings);
}
