package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Request to load a page of items, optionally only those modified since the last load.
 */
public abstract class AbstractLoadEvent<T extends GeonLinkable> {
	private List<T> currentItems;
	private RequestRange requestRange;
	private boolean lastModifiedSinceOnly;

	/**
	 * @param requestRange
	 *            if the requestRange equals null the initialLoadSize will be
	 *            used starting from the first item.
	 */
	public AbstractLoadEvent(List<T> currentItems, RequestRange requestRange) {
		this(currentItems, requestRange, false);
	}

	/**
	 * @param requestRange
	 *            if the requestRange equals null the initialLoadSize will be
	 *            used starting from the first item.
	 */
	public AbstractLoadEvent(List<T> currentItems, RequestRange requestRange, boolean lastModifiedSinceOnly) {
		this.currentItems = currentItems;
		this.requestRange = requestRange;
		this.lastModifiedSinceOnly = lastModifiedSinceOnly;
		// A missing range becomes the first page, starting at offset 0 and using the initial load
		// size.
		if (this.requestRange == null) {
			this.requestRange = new RequestRange(0L, Constants.getInitialLoadSize());
		}
	}

	public List<T> getCurrentItems() {
		return currentItems;
	}

	public RequestRange getRequestRange() {
		return requestRange;
	}

	public boolean isLastModifiedSinceOnly() {
		return lastModifiedSinceOnly;
	}
}
