/*
 * Extends the content-selection primer, which carries image ids, a realisation id and an
 * includeText flag, with the announcement the selection refers to; that announcement is marked
 * required for JSON and listed for embedding.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;

@Embeds(RAnnouncementEventPrimer.class)
public class RYearbookContentSelection extends RYearbookContentSelectionPrimer
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private RAnnouncementEventPrimer announcement;

	public RYearbookContentSelection()
	{
		super();
	}

	public RAnnouncementEventPrimer getAnnouncement()
	{
		return announcement;
	}

	public void setAnnouncement(RAnnouncementEventPrimer announcement)
	{
		this.announcement = announcement;
	}
}
