/*
 * Carries a badge count as a primitive int, so the value is never null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetBadgeCountResponseEvent
{
	private int count;

	public GetBadgeCountResponseEvent(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}
}
