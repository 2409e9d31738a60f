/*
 * Request event naming the group whose teachers are wanted. The group is fixed at construction and
 * only read afterwards.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GetTeachersForGroupEvent {
	private RGroupPrimer group;

	public GetTeachersForGroupEvent(RGroupPrimer group) {
		this.group = group;
	}

	public RGroupPrimer getGroup() {
		return group;
	}
}
