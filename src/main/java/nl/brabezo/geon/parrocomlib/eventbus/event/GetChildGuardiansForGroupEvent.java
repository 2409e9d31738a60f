/*
 * Requests the child guardians of a group. It carries the group primer and an int position, both
 * stored as given.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GetChildGuardiansForGroupEvent
{
	private RGroupPrimer groupPrimer;
	/**
	 * No range check is made on position; negative values pass through unchanged.
	 */
	private int position;

	public GetChildGuardiansForGroupEvent(RGroupPrimer groupPrimer, int position)
	{
		this.groupPrimer = groupPrimer;
		this.position = position;
	}

	public RGroupPrimer getGroupPrimer()
	{
		return groupPrimer;
	}

	public int getPosition()
	{
		return position;
	}
}
