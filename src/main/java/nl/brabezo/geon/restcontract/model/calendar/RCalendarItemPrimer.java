/*
 * Carries one calendar item as a REST resource on the /calendaritem path: its type and version,
 * title, dates, reminder settings, owner and editor, response counters and attached resources.
 * Only type, title and startDate are marked required for JSON binding, and the other fields may
 * stay null, false or zero. The is-methods derive the kind of item from type and versionType
 * without storing it. Nothing here ties the counters or the resources list to each other.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.annotation.Embeds;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

@Embeds(
{RTeacherPrimer.class, RCalendarItemResourcePrimer.class})
@OnResource("/calendaritem")
@WriteScope(
{RCalendarItemPrimer.class, RCalendarItemResourcePrimer.class})
public class RCalendarItemPrimer extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	// Drives isActivity, isVolunteer and isTimeslot, and when it is null all three return false.
	@JsonProperty(required = true)
	private RCalendarItemType type;

	// Optional, and read only by isTimeslotV2 and isTimeslotV3, which also require type TIMESLOT,
	// so a V2 value on a VOLUNTEER item makes both return false.
	private RCalendarItemVersionType versionType;

	@JsonProperty(required = true)
	private String title;

	@JsonProperty(required = true)
	private DateTime startDate;

	private String description;

	private String location;

	private DateTime endDate;

	// Kept apart from reminderInterval as its own nullable field, and this class never combines
	// the two.
	private LocalTime reminderIntervalTime;

	private Integer reminderInterval;

	// These dates are plain values, and no order between the schedule, deadline and reminder dates
	// is checked here.
	private DateTime multiChildScheduleDate;

	private DateTime scheduleDate;

	private DateTime deadlineDate;

	private DateTime reminderScheduleDate;

	// Primitive, so it reads false until it is set.
	private boolean rsvpRequired;

	// Stored as given, and not derived from deadlineDate or scheduleDate in this class.
	private RCalendarItemCommitmentStatus commitmentStatus;

	private RTeacherPrimer owner;

	private RTeacherPrimer lastEditedBy;

	// Boxed Long, so null means no id is set.
	private Long chatRoomId;

	/*
	 * Counters
	 */
	/** The number of invites that have been received. */
	private int numberReceived;

	/** The number of invites that have been accepted. */
	private int numberAccepted;

	/** The number of invites that have been declined. */
	private int numberDeclined;

	/** The number of tentative responses. */
	private int numberTentative;

	/** The number of resources bound to this calendar item. */
	private int numberOfResources;

	/**
	 * List of defined calendar item resources. This list should be empty for
	 * {@link RCalendarItemType#ACTIVITY}.
	 */
	private List<RCalendarItemResourcePrimer> resources = new ArrayList<>();

	/**
	 * Whether this calendar item was imported.
	 */
	private boolean imported;

	public RCalendarItemType getType()
	{
		return type;
	}

	public void setType(RCalendarItemType type)
	{
		this.type = type;
	}

	public RCalendarItemVersionType getVersionType()
	{
		return versionType;
	}

	public void setVersionType(RCalendarItemVersionType versionType)
	{
		this.versionType = versionType;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public boolean isRsvpRequired()
	{
		return rsvpRequired;
	}

	public void setRsvpRequired(boolean rsvpRequired)
	{
		this.rsvpRequired = rsvpRequired;
	}

	public DateTime getStartDate()
	{
		return startDate;
	}

	public void setStartDate(DateTime startDate)
	{
		this.startDate = startDate;
	}

	public DateTime getEndDate()
	{
		return endDate;
	}

	public void setEndDate(DateTime endDate)
	{
		this.endDate = endDate;
	}

	public DateTime getMultiChildScheduleDate()
	{
		return multiChildScheduleDate;
	}

	public void setMultiChildScheduleDate(DateTime multiChildScheduleDate)
	{
		this.multiChildScheduleDate = multiChildScheduleDate;
	}

	public DateTime getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(DateTime scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}

	public DateTime getDeadlineDate()
	{
		return deadlineDate;
	}

	public void setDeadlineDate(DateTime deadlineDate)
	{
		this.deadlineDate = deadlineDate;
	}

	public Integer getReminderInterval()
	{
		return reminderInterval;
	}

	public void setReminderInterval(Integer reminderInterval)
	{
		this.reminderInterval = reminderInterval;
	}

	public LocalTime getReminderIntervalTime()
	{
		return reminderIntervalTime;
	}

	public void setReminderIntervalTime(LocalTime reminderIntervalTime)
	{
		this.reminderIntervalTime = reminderIntervalTime;
	}

	public RCalendarItemCommitmentStatus getCommitmentStatus()
	{
		return commitmentStatus;
	}

	public void setCommitmentStatus(RCalendarItemCommitmentStatus commitmentStatus)
	{
		this.commitmentStatus = commitmentStatus;
	}

	public RTeacherPrimer getOwner()
	{
		return owner;
	}

	public void setOwner(RTeacherPrimer owner)
	{
		this.owner = owner;
	}

	public RTeacherPrimer getLastEditedBy()
	{
		return lastEditedBy;
	}

	public void setLastEditedBy(RTeacherPrimer lastEditedBy)
	{
		this.lastEditedBy = lastEditedBy;
	}

	public Long getChatRoomId()
	{
		return chatRoomId;
	}

	public void setChatRoomId(Long chatRoomId)
	{
		this.chatRoomId = chatRoomId;
	}

	// Returns the stored list itself, so adding to it changes this object; it starts as an empty
	// ArrayList.
	public List<RCalendarItemResourcePrimer> getResources()
	{
		return resources;
	}

	// Stores the given list reference as it is, so passing null makes getResources return null
	// afterwards.
	public void setResources(List<RCalendarItemResourcePrimer> resources)
	{
		this.resources = resources;
	}

	public int getNumberReceived()
	{
		return numberReceived;
	}

	public void setNumberReceived(int numberReceived)
	{
		this.numberReceived = numberReceived;
	}

	public int getNumberAccepted()
	{
		return numberAccepted;
	}

	public void setNumberAccepted(int numberAccepted)
	{
		this.numberAccepted = numberAccepted;
	}

	public int getNumberDeclined()
	{
		return numberDeclined;
	}

	public void setNumberDeclined(int numberDeclined)
	{
		this.numberDeclined = numberDeclined;
	}

	public int getNumberTentative()
	{
		return numberTentative;
	}

	public void setNumberTentative(int numberTentative)
	{
		this.numberTentative = numberTentative;
	}

	public int getNumberOfResources()
	{
		return numberOfResources;
	}

	// Set on its own and not updated when resources changes, so it can differ from
	// resources.size().
	public void setNumberOfResources(int numberOfResources)
	{
		this.numberOfResources = numberOfResources;
	}

	public DateTime getReminderScheduleDate()
	{
		return reminderScheduleDate;
	}

	public void setReminderScheduleDate(DateTime reminderScheduleDate)
	{
		this.reminderScheduleDate = reminderScheduleDate;
	}

	// Written as constant.equals(getType()), so a null type yields false instead of throwing.
	public boolean isActivity()
	{
		return RCalendarItemType.ACTIVITY.equals(getType());
	}

	public boolean isVolunteer()
	{
		return RCalendarItemType.VOLUNTEER.equals(getType());
	}

	public boolean isTimeslot()
	{
		return RCalendarItemType.TIMESLOT.equals(getType());
	}

	// Both checks must hold: TIMESLOT with V2 gives true, while TIMESLOT with V1 or a null
	// versionType gives false.
	public boolean isTimeslotV2()
	{
		return isTimeslot() && RCalendarItemVersionType.V2.equals(getVersionType());
	}

	public boolean isTimeslotV3()
	{
		return isTimeslot() && RCalendarItemVersionType.V3.equals(getVersionType());
	}

	// Plain flag that stays false unless it is set.
	public boolean isImported()
	{
		return imported;
	}

	public void setImported(boolean imported)
	{
		this.imported = imported;
	}
}
