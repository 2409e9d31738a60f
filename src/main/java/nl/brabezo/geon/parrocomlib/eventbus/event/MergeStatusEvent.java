/*
 * Carries a merge status string, set once at construction and read through getMergeStatus.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class MergeStatusEvent
{
	private String mergeStatus;

	public MergeStatusEvent(String mergeStatus)
	{
		this.mergeStatus = mergeStatus;
	}

	public String getMergeStatus()
	{
		return mergeStatus;
	}
}
