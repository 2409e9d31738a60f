/*
 * Base for requests to load further items, carrying the items already held and the range to fetch
 * next.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.model.Linkable;

public abstract class AbstractLoadMoreEvent<T extends Linkable> {
    private List<T> currentItems;
    private RequestRange requestRange;

    public AbstractLoadMoreEvent(List<T> currentItems, RequestRange requestRange) {
        this.currentItems = currentItems;
        this.requestRange = requestRange;
        // The range is required here: a null range fails with IllegalArgumentException.
        // AbstractLoadEvent behaves differently and substitutes a range from 0 with the initial
        // load size.
        if (this.requestRange == null) {
            throw new IllegalArgumentException("requestRange cannot be null");
        }
    }

    public List<T> getCurrentItems() {
        return currentItems;
    }

    public RequestRange getRequestRange() {
        return requestRange;
    }
}
