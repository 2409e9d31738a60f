/*
 * Adapts Retrofit's Callback into two hooks: onSuccess for successful responses and onFailed with
 * a RetrofitError for failures. Errors that are not a RetrofitError are wrapped by their message
 * and also posted as a NetworkErrorEvent. A Linkable request context can be attached for the
 * caller's use.
 */
package nl.brabezo.geon.parrocomlib.rest;

import nl.brabezo.cobra.restcontract.model.Linkable;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.NetworkErrorEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ParroCallback<RESTTYPE> implements Callback<RESTTYPE> {
    /**
     * Set and read only through the accessors; this class does not use it itself.
     */
    private Linkable context;


    @Override
    public void onResponse(Call<RESTTYPE> call, Response<RESTTYPE> response) {
        // An unsuccessful response that arrives without an exception reaches neither hook.
        if (response.isSuccessful()) {
            onSuccess(call, response);
        }
    }

    @Override
    public void onFailure(Call<RESTTYPE> call, Throwable t) {
        // A RetrofitError, such as one thrown by an OkHttp interceptor, is passed through
        // unchanged.
        if (t instanceof RetrofitError) {
            onFailed(call, (RetrofitError) t);
        } else {
            onFailed(call, new RetrofitError(t.getMessage()));
            onNonRetrofitError(t);
        }
    }

    /**
     * Subclasses may override this to suppress or change the network error broadcast.
     */
    protected void onNonRetrofitError(Throwable t){
       BusProvider.getInstance().post(new NetworkErrorEvent(t));
    }


    protected abstract void onFailed(Call<RESTTYPE> call, RetrofitError retrofitError);

    protected abstract void onSuccess(Call<RESTTYPE> call, Response<RESTTYPE> response);

    public Linkable getRequestContext() {
        return context;
    }

    public void setRequestContext(Linkable requestContext) {
        this.context = requestContext;
    }
}
