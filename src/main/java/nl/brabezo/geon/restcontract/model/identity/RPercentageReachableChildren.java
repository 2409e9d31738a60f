/*
 * Serializable wrapper around one long percentage; nothing here limits it to 0 through 100 or says
 * how it was rounded.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.io.Serializable;

/**
 * Which part of the children of a group, in whole percents, has at least one reachable guardian.
 */
public class RPercentageReachableChildren implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long percentage;

	public long getPercentage()
	{
		return percentage;
	}

	public void setPercentage(long percentage)
	{
		this.percentage = percentage;
	}
}
