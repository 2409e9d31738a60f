/*
 * Ranks notification channels by level: APP 1, EMAIL 2, UNKNOWN above both. Comparisons use level
 * only. getLessThan(EMAIL) gives [APP], and getLessThan(APP) gives an empty list.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.util.ArrayList;
import java.util.List;

public enum REventNotificationType
{
	APP(1), EMAIL(2), UNKNOWN(999999999);

	int level;

	private REventNotificationType(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	/**
	 * A null argument throws NullPointerException.
	 */
	public boolean isGreaterThan(REventNotificationType other)
	{
		return this.level > other.level;
	}

	public boolean isLessThan(REventNotificationType other)
	{
		return this.level < other.level;
	}

	public static List<REventNotificationType> getLessThan(REventNotificationType other)
	{
		List<REventNotificationType> types = new ArrayList<REventNotificationType>();
		for (REventNotificationType t : REventNotificationType.values())
		{
			if (t.isLessThan(other))
			{
				types.add(t);
			}
		}
		return types;
	}
}
