/*
 * Request event naming the group whose invitable guardians are to be loaded in bulk. The group is
 * only read after construction.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class LoadBulkInviteesEvent {
	private RGroupPrimer groupPrimer;

	public LoadBulkInviteesEvent(RGroupPrimer groupPrimer) {
		this.groupPrimer = groupPrimer;
	}

	public RGroupPrimer getGroupPrimer() {
		return groupPrimer;
	}
}
