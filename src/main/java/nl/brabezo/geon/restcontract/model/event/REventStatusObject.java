/*
 * Partial event status update. The Boolean fields are boxed, so null separates "not given" from
 * false. Each setter returns this for chaining: new
 * REventStatusObject().setRead(true).setLiked(false) leaves archived and cancelled null.
 */
package nl.brabezo.geon.restcontract.model.event;

import java.io.Serializable;

public class REventStatusObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Boolean read;

	private Boolean liked;

	private Boolean archived;

	private Boolean cancelled;

	public Boolean getRead()
	{
		return read;
	}

	public REventStatusObject setRead(Boolean read)
	{
		this.read = read;
		return this;
	}

	public Boolean getLiked()
	{
		return liked;
	}

	public REventStatusObject setLiked(Boolean liked)
	{
		this.liked = liked;
		return this;
	}

	public Boolean getArchived()
	{
		return archived;
	}

	public REventStatusObject setArchived(Boolean archived)
	{
		this.archived = archived;
		return this;
	}

	public Boolean getCancelled()
	{
		return cancelled;
	}

	public REventStatusObject setCancelled(Boolean cancelled)
	{
		this.cancelled = cancelled;
		return this;
	}
}
