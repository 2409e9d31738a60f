package nl.brabezo.geon.restcontract.push;

/**
 * RCloudPushAction is an enumerator that represents types of push communication that RCloud
 * should provide a notification for.
 */
public enum RCloudPushAction
{
	/**
	 * This value is used when a request for a guardian to a child, school, teacher or group
	 * has been denied.
	 */
	ACCESS_DENIED,

	/**
	 * This value is used when a request for a guardian to a child, school, teacher or group
	 * has been accepted.
	 */
	ACCESS_GRANTED,

	/**
	 * This value is used when a request for a guardian to a child, school, teacher or group
	 * has been received.
	 */
	ACCESS_REQUEST,

	/**
	 * This value is used when an announcement has been posted.
	 */
	ANNOUNCEMENT,

	/**
	 * This value is used when the list of calendar items has been changed.
	 */
	CALENDARITEM,

	/**
	 * This value is used when a reminder for a calendar item is triggered.
	 */
	CALENDARITEM_REMINDER,

	/**
	 * This value is used when a new chat message has been sent.
	 */
	CHATMESSAGE,

	/**
	 * This value is used when the list of chat rooms has changed.
	 */
	CHATROOM,

	/**
	 * This value is used when the pricing plan has been changed.
	 */
	PRICINGPLAN,

	/**
	 * This value is used when the version of Rcloud running inside a pilot account changes.
	 */
	PILOTPROGRESS,

	/**
	 * This value is used when test data needs to be send through to Rcloud.
	 */
	TEST,

	/**
	 * This value is the default value and should not be used unless otherwise stated.
	 */
	UNKNOWN;

	/**
	 * Lower-cases the constant name, so CALENDARITEM_REMINDER prints as "calendaritem_reminder".
	 * This differs from the string that getEnumBasedOnString accepts.
	 */
	@Override
	public String toString()
	{
		return name().toLowerCase();
	}

	/**
	 * Gets the enumerator value that the given {@link String} matches.
	 * @param name {@link String} with the value of the enumerator that is to be returned.
	 * @return enumerator value that the given {@link String} matches.
	 * @throws IllegalArgumentException if no value matches the given name.
	 */
	public RCloudPushAction getEnumBasedOnString(String name)
	{
		// valueOf is case-sensitive and expects the upper-case constant name. Feeding the result
		// of toString back in throws IllegalArgumentException, and a null name throws
		// NullPointerException. This is an instance method, so an existing value is needed to call
		// it.
		return RCloudPushAction.valueOf(name);
	}

	/**
	 * Returns true or false based on if a message concerning this action type needs to be
	 * translated.
	 * @return if the object requires translation.
	 */
	public boolean requiresLocalization()
	{
		// Only the three access actions report that they need translation; every other action
		// returns false.
		return (equals(ACCESS_DENIED) || equals(ACCESS_GRANTED) || equals(ACCESS_REQUEST));
	}
}
