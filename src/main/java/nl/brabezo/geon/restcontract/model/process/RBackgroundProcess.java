/*
 * Linkable background job registered by @OnResource, holding a status value and a Joda end time.
 */
package nl.brabezo.geon.restcontract.model.process;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

import org.joda.time.DateTime;

/**
 * A job the server runs in the background, such as a ParnasSys import; polled by its self link
 * until its status is final.
 */
@OnResource("/process")
public class RBackgroundProcess extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set from outside; nothing here checks that endTime is present exactly when the status is
	 * final.
	 */
	private RBackgroundProcessStatus batchStatus;

	/**
	 * Null while the job is still running.
	 */
	private DateTime endTime;

	public RBackgroundProcessStatus getBatchStatus()
	{
		return batchStatus;
	}

	public void setBatchStatus(RBackgroundProcessStatus batchStatus)
	{
		this.batchStatus = batchStatus;
	}

	/**
	 * Returns null until set, so check before reading its millis.
	 */
	public DateTime getEndTime()
	{
		return endTime;
	}

	public void setEndTime(DateTime endTime)
	{
		this.endTime = endTime;
	}
}
