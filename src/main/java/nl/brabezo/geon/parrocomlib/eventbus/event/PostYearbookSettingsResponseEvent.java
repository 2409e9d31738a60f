/*
 * Result of posting yearbook settings, with its own error field: one constructor records the
 * returned setting, the other records the RetrofitError.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

public class PostYearbookSettingsResponseEvent
{
	private RetrofitError retrofitError;
	private RYearbookSetting yearbookSetting;

	public PostYearbookSettingsResponseEvent(RYearbookSetting yearbookSetting)
	{
		this.yearbookSetting = yearbookSetting;
	}

	public PostYearbookSettingsResponseEvent(RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	/**
	 * Set only by the RetrofitError constructor; otherwise null.
	 */
	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}

	public RYearbookSetting getYearbookSetting()
	{
		return yearbookSetting;
	}
}
