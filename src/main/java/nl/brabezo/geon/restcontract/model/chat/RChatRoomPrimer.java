/*
 * Summary of a chat room served at /chatroom: title, type, reply setting, state, the linked
 * children and members, and stored counts. It extends RChatRoomMemberPrimer, so one object
 * describes both the room and a membership in it. Its write scope covers self and koppeling
 * relations for the room, its member primer and its child primers.
 */
package nl.brabezo.geon.restcontract.model.chat;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteRelation;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@Embeds({ RChatRoomChildPrimer.class, RChatRoomMember.class })
@OnResource("/chatroom")
@WriteScope(
	rels = { @WriteRelation(rel = "self", type = RChatRoomPrimer.class),
			@WriteRelation(rel = "koppeling", type = RChatRoomPrimer.class),
			@WriteRelation(rel = "self", type = RChatRoomMemberPrimer.class),
			@WriteRelation(rel = "koppeling", type = RChatRoomChildPrimer.class) },
	value = {})
public class RChatRoomPrimer extends RChatRoomMemberPrimer
{
	private static final long serialVersionUID = 1L;

	private String title;

	// A new room defaults to GROUP, with replies on, state ACTIVE and all counts 0.
	private RChatRoomType type = RChatRoomType.GROUP;

	private boolean repliesEnabled = true;

	// Both lists start empty; their setters store the given reference, so callers share the list
	// and null is accepted.
	private List<RChatRoomChildPrimer> children = new ArrayList<>();

	private List<RChatRoomMember> members = new ArrayList<>();

	// The counts are plain fields set by callers; nothing here ties numberOfChildren or
	// numberOfMembers to the sizes of children or members, so a summary may carry counts with
	// empty lists.
	private int numberOfChildren = 0;

	private int numberOfTeachers = 0;

	private int numberOfMembers = 0;

	private int numberOfMessages = 0;

	private RChatRoomState state = RChatRoomState.ACTIVE;

	public RChatRoomPrimer()
	{
		super();
	}

	public RChatRoomType getType()
	{
		return type;
	}

	public void setType(RChatRoomType type)
	{
		this.type = type;
	}

	public void setTitle(String _title)
	{
		this.title = _title;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isRepliesEnabled()
	{
		return repliesEnabled;
	}

	public void setRepliesEnabled(boolean _repliesEnabled)
	{
		this.repliesEnabled = _repliesEnabled;
	}

	public List<RChatRoomChildPrimer> getChildren()
	{
		return children;
	}

	public void setChildren(List<RChatRoomChildPrimer> children)
	{
		this.children = children;
	}

	public List<RChatRoomMember> getMembers()
	{
		return members;
	}

	public void setMembers(List<RChatRoomMember> members)
	{
		this.members = members;
	}

	// Replaces the same members list as setMembers, so whichever of the two runs last wins.
	public void setActiveMembers(List<RChatRoomMember> members)
	{
		this.members = members;
	}

	public int getNumberOfChildren()
	{
		return numberOfChildren;
	}

	public void setNumberOfChildren(int numberOfChildren)
	{
		this.numberOfChildren = numberOfChildren;
	}

	public int getNumberOfTeachers()
	{
		return numberOfTeachers;
	}

	public void setNumberOfTeachers(int numberOfTeachers)
	{
		this.numberOfTeachers = numberOfTeachers;
	}

	public int getNumberOfMembers()
	{
		return numberOfMembers;
	}

	public void setNumberOfMembers(int numberOfMembers)
	{
		this.numberOfMembers = numberOfMembers;
	}

	public int getNumberOfMessages()
	{
		return numberOfMessages;
	}

	public void setNumberOfMessages(int numberOfMessages)
	{
		this.numberOfMessages = numberOfMessages;
	}

	public RChatRoomState getState()
	{
		return state;
	}

	public void setState(RChatRoomState state)
	{
		this.state = state;
	}

}
