/*
 * Attachment exposed under a system news event, with a required position index. Two attachments of
 * this class sort by index. They fall back to the base self-link-id order when the indexes match
 * or the other attachment is of another class.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.IUnderResolver;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.systemnews.RSystemNewsEvent;

@OnResource(
	under = RSystemNewsEvent.class,
	  underResolver = IUnderResolver.UnderResolverType.PropertyUnderResolver,
	  value = "attachment")
@WriteScope({ RSystemNewsEventAttachment.class, RAttachmentEntry.class })
public class RSystemNewsEventAttachment extends RAttachment
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private int index;

	/**
	 * @return de plaats van de bijlage op een lijst bijlages
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * @param index
	 *            de plaats van de bijlage op een lijst bijlages
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	@Override
	public int compareTo(RAttachment o)
	{
		if (o instanceof RSystemNewsEventAttachment)
		{
			RSystemNewsEventAttachment a = (RSystemNewsEventAttachment) o;
			// For example, index 1 against index 4 returns -1 and 4 against 1 returns 1.
			if (this.getIndex() < a.getIndex()) return -1;
			else if (this.getIndex() > a.getIndex()) return 1;
		}

		return super.compareTo(o);
	}

}
