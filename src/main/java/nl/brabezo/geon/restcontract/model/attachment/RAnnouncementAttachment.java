/*
 * Models an attachment exposed as the "attachment" resource under an event, with a required
 * position index. Two attachments of this class sort by index. They fall back to the base ordering
 * by self link id when the indexes match or the other attachment is of another class.
 */
package nl.brabezo.geon.restcontract.model.attachment;

import com.fasterxml.jackson.annotation.JsonProperty;

import nl.brabezo.cobra.restcontract.annotation.IUnderResolver;
import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.cobra.restcontract.annotation.WriteScope;
import nl.brabezo.geon.restcontract.model.event.RAbstractEvent;

@OnResource(
	under = RAbstractEvent.class,
	  underResolver = IUnderResolver.UnderResolverType.PropertyUnderResolver,
	  value = "attachment")
@WriteScope({ RAnnouncementAttachment.class, RAttachmentEntry.class })
public class RAnnouncementAttachment extends RAttachment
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
		if (o instanceof RAnnouncementAttachment)
		{
			RAnnouncementAttachment a = (RAnnouncementAttachment) o;
			// For example, index 2 against 5 returns -1 and 5 against 2 returns 1; equal indexes
			// fall through to the base comparison.
			if (this.getIndex() < a.getIndex())
				return -1;
			else if (this.getIndex() > a.getIndex()) return 1;
		}

		return super.compareTo(o);
	}

}
