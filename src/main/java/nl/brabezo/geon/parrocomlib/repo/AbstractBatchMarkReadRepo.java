/*
 * Specialises the batch repository for the same item, load, load-more and response event types. It
 * adds markRead, a protected method with an empty body that subclasses may override. Only the
 * context goes to the base constructor, which registers the cache-reset listener on the shared
 * bus.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Bus;

import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadMoreEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AbstractLoadResponseEvent;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

public abstract class AbstractBatchMarkReadRepo<ITEMTYPE extends GeonLinkable, EVENTTYPE extends AbstractLoadEvent<ITEMTYPE>, MOREEVENTTYPE extends AbstractLoadMoreEvent<ITEMTYPE>, RETURNTYPE extends AbstractLoadResponseEvent<ITEMTYPE>>
    extends AbstractBatchRepo<ITEMTYPE, EVENTTYPE, MOREEVENTTYPE, RETURNTYPE>
{

    public AbstractBatchMarkReadRepo(Context context, Bus bus)
    {
        super(context);
    }

    protected void markRead()
    {

    }
}
