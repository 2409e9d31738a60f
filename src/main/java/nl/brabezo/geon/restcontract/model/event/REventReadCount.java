/*
 * Counts of read, liked and total for an event. The two-argument constructor leaves liked at 0,
 * and the no-argument one leaves all three at 0.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.io.Serializable;

public class REventReadCount implements Serializable
{

	private static final long serialVersionUID = 1L;

	private long read;

	private long liked;

	private long total;

	public REventReadCount()
	{
	}

	public REventReadCount(long read, long total)
	{
		this.read = read;
		this.total = total;
	}

	public long getRead()
	{
		return read;
	}

	public void setRead(long read)
	{
		this.read = read;
	}

	public long getLiked()
	{
		return liked;
	}

	public void setLiked(long liked)
	{
		this.liked = liked;
	}

	public long getTotal()
	{
		return total;
	}

	public void setTotal(long total)
	{
		this.total = total;
	}
}
