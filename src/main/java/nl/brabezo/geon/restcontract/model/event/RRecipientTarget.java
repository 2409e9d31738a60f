/*
 * Recipient audiences, each holding the phrase RGroupRecipient places before a group's name.
 */
package nl.brabezo.geon.restcontract.model.event;

public enum RRecipientTarget
{
	GUARDIAN("Alle ouders van"), TEACHER("Alle leerkrachten van"), UNKNOWN("Onbekend");

	private String aanhef;

	private RRecipientTarget(String aanhef)
	{
		this.aanhef = aanhef;
	}

	public String getAanhef()
	{
		return aanhef;
	}
}
