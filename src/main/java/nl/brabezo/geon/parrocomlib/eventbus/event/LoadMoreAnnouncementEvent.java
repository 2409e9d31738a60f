package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

/**
 * Request for more announcements of one group; the current list is passed along with the item
 * number range to fetch.
 */
public class LoadMoreAnnouncementEvent
{
	private RGroupPrimer groupPrimer;

	private List<RAnnouncementEventPrimer> currentEvents;

	private int startItem;

	private int endItem;

	/**
	 * 
	 * @param groupPrimer
	 *            the group primer
	 * @param currentEvents
	 *            the current event list
	 * @param startItem
	 *            the start item number
	 * @param endItem
	 *            the end item number
	 */
	public LoadMoreAnnouncementEvent(RGroupPrimer groupPrimer,
			List<RAnnouncementEventPrimer> currentEvents, int startItem, int endItem)
	{
		this.groupPrimer = groupPrimer;
		this.currentEvents = currentEvents;
		this.startItem = startItem;
		this.endItem = endItem;
	}

	public RGroupPrimer getGroupPrimer()
	{
		return groupPrimer;
	}

	public List<RAnnouncementEventPrimer> getCurrentEvents()
	{
		return currentEvents;
	}

	public int getStartItem()
	{
		return startItem;
	}

	public int getEndItem()
	{
		return endItem;
	}
}
