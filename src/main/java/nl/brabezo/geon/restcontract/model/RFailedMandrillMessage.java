/*
 * Model for a failed Mandrill send, served on the /failedmandrillmessage resource. It keeps the
 * message as JSON, the template name, the send time and the response codes of the first attempt
 * and of any resend.
 */
package nl.brabezo.geon.restcontract.model;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;

import org.joda.time.DateTime;

/**
 * The write scope names this same class, so writes are scoped to the model itself.
 */
@WriteScope(RFailedMandrillMessage.class)
@OnResource("/failedmandrillmessage")
public class RFailedMandrillMessage extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private String mandrillJsonMessage;

	private DateTime sentAt;

	private String templateName;

	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int responseCode;

	/**
	 * Boxed Integer, so it can stay null, unlike responseCode.
	 */
	private Integer reSendResponseCode;

	public String getMandrillJsonMessage()
	{
		return mandrillJsonMessage;
	}

	public void setMandrillJsonMessage(
		String mandrillJsonMessage)
	{
		this.mandrillJsonMessage = mandrillJsonMessage;
	}

	public DateTime getSentAt()
	{
		return sentAt;
	}

	public void setSentAt(
		DateTime sentAt)
	{
		this.sentAt = sentAt;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(
		String templateName)
	{
		this.templateName = templateName;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(
		int responseCode)
	{
		this.responseCode = responseCode;
	}

	public Integer getReSendResponseCode()
	{
		return reSendResponseCode;
	}

	public void setReSendResponseCode(
		Integer reSendResponseCode)
	{
		this.reSendResponseCode = reSendResponseCode;
	}
}
