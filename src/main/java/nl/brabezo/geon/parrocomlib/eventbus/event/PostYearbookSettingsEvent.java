/*
 * Request payload carrying the RYearbookSetting to be posted, set once by the constructor and read
 * through the single getter.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

public class PostYearbookSettingsEvent
{
	private RYearbookSetting yearbookSetting;

	public PostYearbookSettingsEvent(RYearbookSetting yearbookSetting)
	{
		this.yearbookSetting = yearbookSetting;
	}

	public RYearbookSetting getYearbookSetting()
	{
		return yearbookSetting;
	}
}
