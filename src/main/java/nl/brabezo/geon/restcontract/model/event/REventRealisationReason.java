/*
 * Pairs each reason with sender and recipient flags. Both sets both and UNKNOWN sets neither, so
 * callers test the flags.
 */
package nl.brabezo.geon.restcontract.model.event;

public enum REventRealisationReason
{
	Sender(true, false), Recipient(false, true), Both(true, true), UNKNOWN(false, false);

	private boolean sender;

	private boolean recipient;

	private REventRealisationReason(boolean sender, boolean recipient)
	{
		this.sender = sender;
		this.recipient = recipient;
	}

	public boolean isSender()
	{
		return this.sender;
	}

	public boolean isRecipient()
	{
		return this.recipient;
	}
}
