/*
 * Request event carrying the list of event recipients whose privacy settings should be fetched;
 * the list is stored as given, not copied.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.event.REventRecipient;

public class GetPrivacySettingsForGroupsEvent
{
	private List<REventRecipient> eventRecipients;

	public GetPrivacySettingsForGroupsEvent(List<REventRecipient> eventRecipients)
	{
		this.eventRecipients = eventRecipients;
	}

	public List<REventRecipient> getEventRecipients()
	{
		return eventRecipients;
	}
}
