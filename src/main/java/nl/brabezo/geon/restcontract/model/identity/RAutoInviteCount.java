/*
 * Serializable wrapper around a single long count, giving the number a JSON object of its own with
 * one amount field.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.io.Serializable;

/**
 * Number of invites queued (or sent) automatically for the guardians of a group.
 */
public class RAutoInviteCount implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long amount;

	public long getAmount()
	{
		return amount;
	}

	public void setAmount(long amount)
	{
		this.amount = amount;
	}
}
