/*
 * Linkable counters of unread items for one role: a teacher or guardian primer reference and int
 * counts for announcements, calendar items, chat rooms and system news, plus a separately stored
 * total. All values are set from outside; nothing here computes, sums or validates them.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Unread counters of one role, which is either a teacher or a guardian; the other stays null.
 */
public class RUnreadCount extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both role fields are independent; nothing stops both or neither being set, so readers should
	 * check which one is non-null.
	 */
	private RTeacherPrimer teacher;

	private RGuardianPrimer guardian;

	/**
	 * Counters are ints defaulting to 0; negative values are not rejected.
	 */
	private int numberOfUnreadAnnouncements;

	private int numberOfUnreadCalendarItems;

	private int numberOfUnreadChatRooms;

	private int numberOfUnreadSystemNewsItems;

	/**
	 * Set on its own and not summed from the counters above, so the two can disagree.
	 */
	private int totalUnreadCount;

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

	public int getNumberOfUnreadAnnouncements()
	{
		return numberOfUnreadAnnouncements;
	}

	public void setNumberOfUnreadAnnouncements(int numberOfUnreadAnnouncements)
	{
		this.numberOfUnreadAnnouncements = numberOfUnreadAnnouncements;
	}

	public int getNumberOfUnreadCalendarItems()
	{
		return numberOfUnreadCalendarItems;
	}

	public void setNumberOfUnreadCalendarItems(int numberOfUnreadCalendarItems)
	{
		this.numberOfUnreadCalendarItems = numberOfUnreadCalendarItems;
	}

	public int getNumberOfUnreadChatRooms()
	{
		return numberOfUnreadChatRooms;
	}

	public void setNumberOfUnreadChatRooms(int numberOfUnreadChatRooms)
	{
		this.numberOfUnreadChatRooms = numberOfUnreadChatRooms;
	}

	public int getNumberOfUnreadSystemNewsItems()
	{
		return numberOfUnreadSystemNewsItems;
	}

	public void setNumberOfUnreadSystemNewsItems(int numberOfUnreadSystemNewsItems)
	{
		this.numberOfUnreadSystemNewsItems = numberOfUnreadSystemNewsItems;
	}

	public int getTotalUnreadCount()
	{
		return totalUnreadCount;
	}

	/**
	 * A caller wanting the total to match must sum the four counts itself, for example 2 + 1 + 3 +
	 * 0 = 6.
	 */
	public void setTotalUnreadCount(int totalUnreadCount)
	{
		this.totalUnreadCount = totalUnreadCount;
	}
}
