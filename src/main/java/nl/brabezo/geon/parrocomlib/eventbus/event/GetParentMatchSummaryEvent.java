/*
 * Empty event; its type alone requests the parent match summary.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class GetParentMatchSummaryEvent
{
	public GetParentMatchSummaryEvent()
	{
	}
}
