/*
 * Request event naming both a group and one child in it whose unmatched guardians are wanted.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

public class GetUnmatchedGuardiansForChildEvent {
	private RGroupChildPrimer child;
	private RGroupPrimer group;

	/**
	 * Takes the group first and the child second, the reverse of the field declaration order.
	 */
	public GetUnmatchedGuardiansForChildEvent(RGroupPrimer group, RGroupChildPrimer child) {
		this.child = child;
		this.group = group;
	}

	public RGroupChildPrimer getChild() {
		return child;
	}

	public RGroupPrimer getGroup() {
		return group;
	}
}
