/*
 * Abstract recipient whose subclasses each supply a long context id; Jackson stores the concrete
 * type as a custom id under "$type" and ignores unknown properties when reading.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Recipient of an external chat message. Each subclass names its recipient by one id, which
 * getContextId returns; the "$type" property tells the subclasses apart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.CUSTOM, property = "$type")
public abstract class RAbstractExternalChatMessageRecipient implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Public no-argument constructor, needed for deserialization.
	 */
	public RAbstractExternalChatMessageRecipient()
	{
	}

	public abstract long getContextId();
}
