/*
 * Implemented by events with sender and recipient lists, letting shared code read or replace both.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.util.List;

public interface REventRecipientProvider
{
	List<REventRecipient> getSenders();

	List<REventRecipient> getRecipients();

	void setSenders(List<REventRecipient> removePrimerValues);

	void setRecipients(List<REventRecipient> removePrimerValues);
}
