/*
 * Request event naming a child and a list of identity primers; getSelectedMemberIds turns those
 * primers into the ids a chat-room search can match on.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class GetExistingChatroomsWithMembersEvent
{
	private List<RIdentityPrimer> selectedMembers;

	private Long childId;

	public GetExistingChatroomsWithMembersEvent(Long childId, List<RIdentityPrimer> selectedMembers)
	{
		this.selectedMembers = selectedMembers;
		this.childId = childId;
	}

	public Long getChildId()
	{
		return childId;
	}

	public List<RIdentityPrimer> getSelectedMembers()
	{
		return selectedMembers;
	}

	/**
	 * Builds a new list on each call, in the same order as selectedMembers; an empty list gives an
	 * empty result, and a null list throws.
	 */
	public List<Long> getSelectedMemberIds()
	{
		List<Long> list = new ArrayList<>();

		for(RIdentityPrimer primer : selectedMembers)
		{
			list.add(primer.identiteit().getId());
		}
		return list;
	}

}
