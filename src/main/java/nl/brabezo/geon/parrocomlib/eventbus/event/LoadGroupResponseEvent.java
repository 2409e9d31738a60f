package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * Event for a response on a group load request
 *
 */
public class LoadGroupResponseEvent extends AbstractResponseFailedEvent
{
	/**
	 * The wrapper containing the group primer
	 */
	private LinkableWrapper<RGroupPrimer> groupWrapper;

	/**
	 * Success variant; the superclass no-argument constructor runs, so no error is recorded.
	 */
	public LoadGroupResponseEvent(LinkableWrapper<RGroupPrimer> groupWrapper)
	{
		this.groupWrapper = groupWrapper;
	}

	/**
	 * Failure variant; the group wrapper stays null, so read it only when there is no error.
	 */
	public LoadGroupResponseEvent(RetrofitError rE)
	{
		super(rE);
	}

	public LinkableWrapper<RGroupPrimer> getGroupWrapper()
	{
		return groupWrapper;
	}
}
