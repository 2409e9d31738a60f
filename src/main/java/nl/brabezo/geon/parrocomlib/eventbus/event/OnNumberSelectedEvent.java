/*
 * Carries a selected number fixed at construction; because it is a primitive int, it cannot be
 * null.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

public class OnNumberSelectedEvent
{
	private int selectedNumber;

	public OnNumberSelectedEvent(int selectedNumber)
	{
		this.selectedNumber = selectedNumber;
	}

	public int getSelectedNumber()
	{
		return selectedNumber;
	}
}
