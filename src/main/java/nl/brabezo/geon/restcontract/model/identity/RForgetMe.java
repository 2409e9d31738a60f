/*
 * Records one forget-me request on the /forgetme resource: the username it concerned, the account,
 * when it was requested, when it is scheduled and when deletion happened. Four of the five fields
 * are marked as required JSON properties; deletedOn is the exception.
 */
package nl.brabezo.geon.restcontract.model.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.auth.RAccount;

import org.joda.time.DateTime;

@OnResource("/forgetme")
public class RForgetMe extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a separate string field, independent of whatever the account object holds.
	 */
	@JsonProperty(required = true)
	private String originalUsername;

	@JsonProperty(required = true)
	private DateTime requestedOn;

	@JsonProperty(required = true)
	private DateTime scheduledFor;

	/**
	 * Not marked required, so it may be absent and null while the other three timestamps are
	 * present.
	 */
	private DateTime deletedOn;

	@JsonProperty(required = true)
	private RAccount account;

	public String getOriginalUsername()
	{
		return originalUsername;
	}

	public void setOriginalUsername(String originalUsername)
	{
		this.originalUsername = originalUsername;
	}

	public DateTime getRequestedOn()
	{
		return requestedOn;
	}

	public void setRequestedOn(DateTime requestedOn)
	{
		this.requestedOn = requestedOn;
	}

	public DateTime getScheduledFor()
	{
		return scheduledFor;
	}

	public void setScheduledFor(DateTime scheduledFor)
	{
		this.scheduledFor = scheduledFor;
	}

	public DateTime getDeletedOn()
	{
		return deletedOn;
	}

	public void setDeletedOn(DateTime deletedOn)
	{
		this.deletedOn = deletedOn;
	}

	public RAccount getAccount()
	{
		return account;
	}

	public void setAccount(RAccount account)
	{
		this.account = account;
	}
}
