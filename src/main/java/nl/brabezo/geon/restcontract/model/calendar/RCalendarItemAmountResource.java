/*
 * Adds an amount and a committed amount to a calendar item resource, and derives its committed and
 * empty states from those two counts.
 */
package nl.brabezo.geon.restcontract.model.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class RCalendarItemAmountResource extends RCalendarItemResourcePrimer
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private int amount;

	@JsonProperty(required = true)
	private int amountCommitted;

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public int getAmountCommitted()
	{
		return amountCommitted;
	}

	public void setAmountCommitted(int amountCommitted)
	{
		this.amountCommitted = amountCommitted;
	}

	/**
	 * Committed once any amount is committed: amountCommitted 1 gives true, while 0 or a negative
	 * value gives false.
	 */
	@Override
	public boolean isCommitted()
	{
		return getAmountCommitted() > 0;
	}

	/**
	 * Empty only when amount is exactly 0, so a negative amount does not count as empty.
	 */
	@Override
	public boolean isEmpty()
	{
		return getAmount() == 0;
	}
}
