/*
 * Carries only the list of children for the request. Unlike the sibling response events it has no
 * error field, so it has a single constructor.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;

public class GetUncommittedChildrenResponseEvent {

	private List<RChildPrimer> uncommittedChildren;

	public GetUncommittedChildrenResponseEvent(List<RChildPrimer> uncommittedChildren) {
		this.uncommittedChildren = uncommittedChildren;
	}

	public List<RChildPrimer> getUncommittedChildren() {
		return uncommittedChildren;
	}
}
