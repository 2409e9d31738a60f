/*
 * Holds an int amount and reports itself empty exactly when that amount is zero.
 */
package nl.brabezo.geon.restcontract.model.calendar;

/**
 * Commitment of a number of units (volunteers or equipment) to a counted resource.
 */
public class RCalendarItemAmountResourceCommitment extends RCalendarItemResourceCommitmentPrimer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0, so a new instance counts as empty until setAmount gives it a value.
	 */
	private int amount;

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	@Override
	public boolean isEmpty()
	{
		// A commitment of zero units counts as empty.
		return getAmount() == 0;
	}
}
