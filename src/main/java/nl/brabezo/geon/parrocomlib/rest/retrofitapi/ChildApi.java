/*
 * Retrofit interface for children: a paged listing that includes guardian counts, a child's
 * privacy settings, and the guardians of a child who have an account.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RPrivacySettings;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChildApi {
    @GET("child?additional=guardiancount")
    public Call<LinkableWrapper<RChildPrimer>> retrieve(@Header("Range") RequestRange headerRange, @QueryMap Map<String, String> attributeMap);

    /**
     * The value bound to guardian_id is placed right after child/ in the path.
     */
    @GET("child/{guardian_id}/privacy")
    public Call<RPrivacySettings> getPrivacySettingsForChild(@Path("guardian_id") Long id);

    /**
     * hasAccount=true is fixed, so only guardians with accounts are requested, and the child
     * parameter selects whose guardians these are.
     */
    @GET("guardian?hasAccount=true")
    public Call<LinkableWrapper<RGuardianPrimer>> getGuardan(@Query("child") Long id);
}
