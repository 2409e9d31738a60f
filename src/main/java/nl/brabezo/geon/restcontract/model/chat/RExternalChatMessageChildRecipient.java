/*
 * Recipient addressed by a child id, which is marked required for Jackson. getContextId returns
 * that id and is hidden from JSON, so it is not written as a second property.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RExternalChatMessageChildRecipient extends RAbstractExternalChatMessageRecipient
{
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so an unset value reads as 0 rather than null.
	 */
	@JsonProperty(required = true)
	private long child;

	public RExternalChatMessageChildRecipient()
	{
		super();
	}

	public long getChild()
	{
		return child;
	}

	public void setChild(long child)
	{
		this.child = child;
	}

	@Override
	@JsonIgnore
	public long getContextId()
	{
		return getChild();
	}

}
