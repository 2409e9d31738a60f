/*
 * Retrofit interface for child-guardian links: a paged, filterable listing, a listing for one
 * group, and the guardians and teachers of one child. Both listings use the same path and the same
 * additional parameters, so they return the same fields.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import java.util.Map;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChildGuardianApi {

    @GET("childguardian?additional=accountstatus&additional=allowguardiancontactguardians")
    public Call<LinkableWrapper<RChildGuardianPrimer>> retrieve(@Header("Range") RequestRange range, @QueryMap Map<String, String> attributeMap);

    /**
     * Same endpoint as retrieve, but filtered only by group and sent without a Range header.
     */
    @GET("childguardian?additional=accountstatus&additional=allowguardiancontactguardians")
    public Call<LinkableWrapper<RChildGuardianPrimer>> getChildGuardiansForGroup(@Query("group") Long groupId);

    /**
     * Also asks for the guardian-contact-teacher permission along with the guardians and teachers.
     */
    @GET("child/{child_id}/guardiansteachers?additional=allowguardiancontactteacher")
    public Call<RChildGuardiansTeachers> getGuardianTeachersForChild(@Path("child_id") Long childId);

}
