/*
 * Per-member view of a chat room: timestamps, the teacher or guardian behind the membership, flags
 * for admin, active, archived and muted, and an unread count. RChatRoomMember is its full form.
 * RChatRoomPrimer extends it, so a room primer serialises these member fields alongside its own.
 */
package nl.brabezo.geon.restcontract.model.chat;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.PrimerFor;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import org.joda.time.DateTime;

@Embeds({ RTeacherPrimer.class, RGuardianPrimer.class })
@OnResource(under = RChatRoomPrimer.class, value = "chatroommember")
@PrimerFor(RChatRoomMember.class)
public class RChatRoomMemberPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private DateTime createdAt;

	private DateTime memberLastModifiedAt;

	// Kept apart from createdAt and memberLastModifiedAt; nothing here derives it from them, so
	// whoever fills the object must set it.
	private DateTime sortDate;

	// Teacher and guardian are separate fields; nothing here requires that exactly one of them is
	// set.
	private RTeacherPrimer teacher;

	private RGuardianPrimer guardian;

	// Defaults for a fresh object are not admin, active, not archived and not muted; a JSON body
	// missing these fields keeps these values.
	private boolean admin = false;

	private boolean active = true;

	private boolean archived = false;

	private boolean muted = false;

	// Boxed, so unlike the flags it can be set to null; it starts at 0.
	private Integer unreadCount = 0;

	public RChatRoomMemberPrimer()
	{
		super();
	}

	public DateTime getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(DateTime createdAt)
	{
		this.createdAt = createdAt;
	}

	public DateTime getMemberLastModifiedAt()
	{
		return memberLastModifiedAt;
	}

	public void setMemberLastModifiedAt(DateTime memberLastModifiedAt)
	{
		this.memberLastModifiedAt = memberLastModifiedAt;
	}

	public DateTime getSortDate()
	{
		return sortDate;
	}

	public void setSortDate(DateTime sortDate)
	{
		this.sortDate = sortDate;
	}

	public RTeacherPrimer getTeacher()
	{
		return teacher;
	}

	public void setTeacher(RTeacherPrimer teacher)
	{
		this.teacher = teacher;
	}

	public RGuardianPrimer getGuardian()
	{
		return guardian;
	}

	public void setGuardian(RGuardianPrimer guardian)
	{
		this.guardian = guardian;
	}

	public boolean isAdmin()
	{
		return admin;
	}

	public void setAdmin(boolean admin)
	{
		this.admin = admin;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public void setMuted(boolean muted)
	{
		this.muted = muted;
	}

	public Integer getUnreadCount()
	{
		return unreadCount;
	}

	public void setUnreadCount(Integer unreadCount)
	{
		this.unreadCount = unreadCount;
	}

}
