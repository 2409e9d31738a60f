/*
 * Base for the reply to a load request. It carries either the items together with the range the
 * response covers, or the RetrofitError raised.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import java.util.List;

import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

public abstract class AbstractLoadResponseEvent<T extends Linkable> {
    private List<T> items;
    private ResponseRange responseRange;
    private RetrofitError retrofitError;

    /**
     * Success constructor: the error stays null, which tells this case apart from a failure.
     */
    public AbstractLoadResponseEvent(List<T> items, ResponseRange responseRange) {
        this.items = items;
        this.responseRange = responseRange;
    }

    /**
     * Failure constructor: items and range stay null, so check getRetrofitError before reading
     * them.
     */
    public AbstractLoadResponseEvent(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public List<T> getItems() {
        return items;
    }

    public ResponseRange getResponseRange() {
        return responseRange;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }
}
