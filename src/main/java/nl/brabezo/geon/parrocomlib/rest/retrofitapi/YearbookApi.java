/*
 * Declares Retrofit calls that read the yearbook settings as a wrapped list and post one setting,
 * which is answered with a single RYearbookSetting.
 */
package nl.brabezo.geon.parrocomlib.rest.retrofitapi;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface YearbookApi
{
	@GET("yearbook/setting")
	Call<LinkableWrapper<RYearbookSetting>> getYearbookSetting();

	@POST("yearbook/setting")
	Call<RYearbookSetting> postYearbookSetting(@Body RYearbookSetting request);
}
