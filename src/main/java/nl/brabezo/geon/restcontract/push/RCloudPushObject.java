package nl.brabezo.geon.restcontract.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base object for Rcloud push communication
 */
public abstract class RCloudPushObject implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Action to indicate what kind of action has taken place
	 */
	private RCloudPushAction action;

	private String environment;

	/**
	 * Starts as an empty list so that the getter returns a non-null list on objects built with the
	 * plain constructor.
	 */
	private List<String> localizationArguments = new ArrayList<String>();

	private List<String> titleLocalizationArguments = new ArrayList<String>();

	/**
	 * Muted contains sub fields that describe in what situation the push notification
	 * has been muted.
	 * <p/>
	 * If the push notification is muted the notification should still be added to the
	 * in-app notification central but not be presented as push notification in the
	 * device's notification bar.
	 * <p/>
	 * If the user clears the notification inbox or taps the notification the muted
	 * status should be ignored.
	 *
	 * <br/><b>silentDND</b>
	 * Muted due to the "do not disturb" setting. This silences all push notifications.
	 *
	 * <br/><b>silentGroup</b>
	 * Muted due to group notification preferences. The user has disabled interupting push
	 * notifications about group's or organisation's general group settings.
	 *
	 * <br/><b>silentBySender</b>
	 * Muted due to sender preferences. The user has disabled interupting push
	 * notifications from a sender group that matches the "sender" preference setting.
	 */
	private boolean silentDND;
	/**
	 * Together with silentDND and silentBySender, these three flags are combined in isMuted.
	 */
	private boolean silentGroup;
	private boolean silentBySender;


	/**
	 * Suppressed present indicates that the push notification has been suppressed by a
	 * feature flag.
	 *
	 * When a the notification must be suppressed by a feature flag setting the "suppressed"
	 * top level field must be set to true.
	 */
	private boolean suppressed;

	/**
	 * An iOS specific field to group notifications.
	 */
	private String title;

	/**
	 * An identifier of the data that the notification refers to.
	 */
	private String identifier;

	/**
	 * Kept as a string. The builder fills it from a long, so 5 is stored as "5".
	 */
	private String badge;

	/**
	 * The total number of unread announcements.
	 */
	private String numberOfUnreadAnnouncements;

	/**
	 * The total number of unread calendar items.
	 */
	private String numberOfUnreadCalendarItems;

	/**
	 * The total number of unread chat rooms.
	 */
	private String numberOfUnreadChatRooms;

	private String guardian;

	private String teacher;

	/**
	 * The original sender of the notification.
	 */
	private String sender;

	private String id;

	/**
	 * The body of the notification.
	 */
	private String content;

	/**
	 * The image URL that will be formatted according to the users active portal
	 * account. The resulting URL will be publicly available and should be formatted
	 * as follows: {environment}/{imageUrl}
	 */
	private String imageUrl;

	/**
	 * The avatar URL that points to a photo ID with subpath. The resulting
	 * URL will be publicly available and should be formatted as follows:
	 * {environment}/{avatarUrl}
	 */
	private String avatarUrl;

	/**
	 * If all the devices running Android 8.0+ support notification channels it
	 * could be mapped to a notification channel
	 */
	private String category;

	/**
	 * A key identifying what kind of push notification should be shown.
	 */
	private String localizationKey;

	private String titleLocalizationKey;

	/**
	 * Sets only the action. Every other field stays null or false, and the two argument lists stay
	 * empty.
	 */
	public RCloudPushObject(RCloudPushAction action)
	{
		this.action = action;
	}

	/**
	 * Constructor for object that extend this class using the builder pattern.
	 * @param builder builder with the parameters.
	 */
	protected <T extends Builder<T>> RCloudPushObject(Builder<T> builder)
	{
		this.action = builder.action;
		this.environment = builder.environment;
		this.silentBySender = builder.silentBySender;
		this.silentDND = builder.silentDND;
		this.silentGroup = builder.silentGroup;
		this.suppressed = builder.suppressed;
		this.title = builder.title;
		this.identifier = builder.identifier;
		this.badge = builder.badge;
		this.numberOfUnreadAnnouncements = builder.numberOfUnreadAnnouncements;
		this.numberOfUnreadCalendarItems = builder.numberOfUnreadCalendarItems;
		this.numberOfUnreadChatRooms = builder.numberOfUnreadChatRooms;
		this.guardian = builder.guardian;
		this.teacher = builder.teacher;
		this.sender = builder.sender;
		this.id = builder.id;
		this.content = builder.content;
		this.imageUrl = builder.imageUrl;
		this.avatarUrl = builder.avatarUrl;
		this.category = builder.category;
		this.localizationKey = builder.localizationKey;
		// Takes the builder's list itself, not a copy, so reusing the builder or its list
		// afterwards affects this object as well.
		this.localizationArguments = builder.localizationArguments;
		this.titleLocalizationKey = builder.titleLocalizationKey;
		this.titleLocalizationArguments = builder.titleLocalizationArguments;
	}

	public RCloudPushAction getAction()
	{
		return action;
	}

	public String getEnvironment()
	{
		return this.environment;
	}

	public void setEnvironment(String environment)
	{
		this.environment = environment;
	}

	/**
	 * Returns true if the notification is muted.
	 * @return true if the notification is muted.
	 */
	public boolean isMuted()
	{
		// True when any one of the three silent flags is set. Suppression is reported separately
		// by isSuppressed and does not count here.
		return this.silentBySender || this.silentDND || this.silentGroup;
	}

	/**
	 * Returns true if the notification has been suppressed by a feature flag.
	 * @return true if the notification has been suppressed by a feature flag.
	 */
	public boolean isSuppressed()
	{
		return this.suppressed;
	}

	/**
	 * An iOS specific field to group notifications.
	 * @return the notification's title
	 */
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getIdentifier()
	{
		return this.identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	/**
	 * The badge and the three unread counters have no setter, so they can only be set through the
	 * builder.
	 */
	public String getBadge()
	{
		return badge;
	}

	public String getNumberOfUnreadAnnouncements()
	{
		return this.numberOfUnreadAnnouncements;
	}

	public String getNumberOfUnreadCalendarItems()
	{
		return this.numberOfUnreadCalendarItems;
	}

	public String getNumberOfUnreadChatRooms()
	{
		return this.numberOfUnreadChatRooms;
	}

	public String getGuardian()
	{
		return guardian;
	}

	public String getTeacher()
	{
		return teacher;
	}

	public String getSender()
	{
		return this.sender;
	}

	public void setSender(String sender)
	{
		this.sender = sender;
	}

	public String getId()
	{
		return id;
	}

	public String getContent()
	{
		return content;
	}

	public String getImageUrl()
	{
		return this.imageUrl;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getLocalizationKey()
	{
		return localizationKey;
	}

	public void setLocalizationKey(String localizationKey)
	{
		this.localizationKey = localizationKey;
	}

	public List<String> getLocalizationArguments()
	{
		return localizationArguments;
	}

	/**
	 * The localization arguments for the {@link #localizationKey}. Arguments should be typed
	 * and provided in the following format:<br/>
	 * %%s{int}
	 * @param localizationArguments a list of localization arguments.
	 */
	public void setLocalizationArguments(List<String> localizationArguments)
	{
		this.localizationArguments = localizationArguments;
	}

	public String getTitleLocalizationKey()
	{
		return titleLocalizationKey;
	}

	/**
	 * An optional key that can replace the {@link #title} with a localized message.
	 * @param titleLocalizationKey the key that can replace the {@link #title} with a localized message.
	 */
	public void setTitleLocalizationKey(String titleLocalizationKey)
	{
		this.titleLocalizationKey = titleLocalizationKey;
	}

	public List<String> getTitleLocalizationArguments()
	{
		return titleLocalizationArguments;
	}

	/**
	 * The localization arguments for the {@link #titleLocalizationKey}. Arguments should be typed
	 * and provided in the following format:<br/>
	 * %%s{int}
	 * @param titleLocalizationArguments  a list of title localization arguments.
	 */
	public void setTitleLocalizationArguments(List<String> titleLocalizationArguments)
	{
		this.titleLocalizationArguments = titleLocalizationArguments;
	}

	public boolean isSilentDND()
	{
		return silentDND;
	}

	public boolean isSilentGroup()
	{
		return silentGroup;
	}

	public boolean isSilentBySender()
	{
		return silentBySender;
	}

	/**
	 * Used as a base class for building {@link RCloudPushObject} and its sub-classes.
	 */
	protected static abstract class Builder<T extends Builder<T>>
	{
		private String environment;
		private boolean silentDND = false;

		private boolean silentGroup = false;

		private boolean silentBySender = false;
		private boolean suppressed = false;

		private String title;
		private String identifier;
		private String badge;
		private String numberOfUnreadAnnouncements;
		private String numberOfUnreadCalendarItems;
		private String numberOfUnreadChatRooms;
		private String guardian;
		private String teacher;
		private String sender;
		private String id;
		private String content;
		private String imageUrl;
		private String avatarUrl;
		private String category;
		private String localizationKey;
		/**
		 * Starts empty, so building without calling localizationArguments gives an empty list, not
		 * null. Passing null in replaces it with null.
		 */
		private List<String> localizationArguments = new ArrayList<String>();

		private String titleLocalizationKey;
		private List<String> titleLocalizationArguments = new ArrayList<String>();

		/**
		 * Set only by the constructor and never changed afterwards.
		 */
		private RCloudPushAction action;

		/**
		 * Constructor for builder.
		 */
		public Builder(RCloudPushAction action)
		{
			this.action = action;
		}

		public T environment(String environment)
		{
			this.environment = environment;
			return self();
		}

		public T silentDND(boolean silentDND)
		{
			this.silentDND = silentDND;
			return self();
		}

		public T silentGroup(boolean silentGroup)
		{
			this.silentGroup = silentGroup;
			return self();
		}

		public T silentBySender(boolean silentBySender)
		{
			this.silentBySender = silentBySender;
			return self();
		}

		public T suppressed(boolean suppressed)
		{
			this.suppressed = suppressed;
			return self();
		}

		public T title(String title)
		{
			this.title = title;
			return self();
		}

		public T identifier(String identifier)
		{
			this.identifier = identifier;
			return self();
		}

		/**
		 * The long is turned into its decimal string, so 12 becomes "12" and -1 becomes "-1". The
		 * three unread counters below work the same way.
		 */
		public T badge(long l)
		{
			this.badge = Long.toString(l);
			return self();
		}

		public T numberOfUnreadAnnouncements(long l)
		{
			this.numberOfUnreadAnnouncements = Long.toString(l);
			return self();
		}

		public T numberOfUnreadCalendarItems(long l)
		{
			this.numberOfUnreadCalendarItems = Long.toString(l);
			return self();
		}

		public T numberOfUnreadChatRooms(long l)
		{
			this.numberOfUnreadChatRooms = Long.toString(l);
			return self();
		}

		public T guardian(String guardian)
		{
			this.guardian = guardian;
			return self();
		}

		public T teacher(String teacher)
		{
			this.teacher = teacher;
			return self();
		}

		public T sender(String sender)
		{
			this.sender = sender;
			return self();
		}

		public T id(String id)
		{
			this.id = id;
			return self();
		}

		public T content(String content)
		{
			this.content = content;
			return self();
		}

		public T imageUrl(String imageUrl)
		{
			this.imageUrl = imageUrl;
			return self();
		}

		public T avatarUrl(String avatarUrl)
		{
			this.avatarUrl = avatarUrl;
			return self();
		}

		public T category(String category)
		{
			this.category = category;
			return self();
		}

		public T localizationKey(String localizationKey)
		{
			this.localizationKey = localizationKey;
			return self();
		}

		public T localizationArguments(List<String> localizationArguments)
		{
			this.localizationArguments = localizationArguments;
			return self();
		}

		public T titleLocalizationKey(String titleLocalizationKey) {
			this.titleLocalizationKey = titleLocalizationKey;
			return self();
		}

		public T titleLocalizationArguments(List<String> titleLocalizationArguments)
		{
			this.titleLocalizationArguments = titleLocalizationArguments;
			return self();
		}

		/**
		 * Each subclass returns this. Returning anything else would break method chaining.
		 */
		protected abstract T self();
	}
}
