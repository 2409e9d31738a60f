/*
 * Request event naming the group whose unmatched accounts should be fetched. The group is set once
 * and then read back by the handler.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GetUnmatchedAccountsForGroupEvent {
	private RGroupPrimer group;

	public GetUnmatchedAccountsForGroupEvent(RGroupPrimer group) {
		this.group = group;
	}

	public RGroupPrimer getGroup() {
		return group;
	}
}
