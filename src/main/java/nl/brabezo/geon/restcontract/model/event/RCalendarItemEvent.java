/*
 * Full form of a calendar-item event: the primer's calendar item and day fields plus sender and
 * recipient lists. Through REventRecipientProvider, shared code can swap both lists generically.
 * The write scope also covers the calendar item and its resource primers.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

@Embeds(REventRecipient.class)
@WriteScope( { RCalendarItemEvent.class, REventRecipient.class,
		RCalendarItemPrimer.class, RCalendarItemResourcePrimer.class })
public class RCalendarItemEvent extends RCalendarItemEventPrimer implements
		REventRecipientProvider
{
	private static final long serialVersionUID = 1L;

	// Both lists start empty. The setters store whatever list is given, including null.
	private List<REventRecipient> senders = new ArrayList<REventRecipient>();

	private List<REventRecipient> recipients = new ArrayList<REventRecipient>();

	@Override
	public List<REventRecipient> getSenders()
	{
		return senders;
	}

	@Override
	public void setSenders(List<REventRecipient> senders)
	{
		this.senders = senders;
	}

	@Override
	public List<REventRecipient> getRecipients()
	{
		return recipients;
	}

	@Override
	public void setRecipients(List<REventRecipient> recipients)
	{
		this.recipients = recipients;
	}
}
