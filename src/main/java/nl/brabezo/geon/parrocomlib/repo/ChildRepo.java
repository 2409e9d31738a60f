/*
 * Loads children in batches through AbstractBatchRepo and answers two per-child lookups: the
 * guardians of a child and the privacy settings for a guardian's child. Each lookup arrives as an
 * Otto event on a @Subscribe method, calls ChildApi through RestApiDispenser, and posts a response
 * event on BusProvider's bus, carrying either data or a RetrofitError. Apart from what the base
 * class does, this class keeps no cache, so every lookup goes to the network. Unlike
 * ChildGuardianRepo, instances are made with a public constructor rather than through a singleton.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.RChildPrimerComparator;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetGuardiansForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetGuardiansForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChildEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.ChildApi;
import nl.brabezo.geon.restcontract.model.identity.RChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RPrivacySettings;

import retrofit2.Call;
import retrofit2.Response;

public class ChildRepo extends AbstractBatchRepo<RChildPrimer, LoadChildEvent, LoadMoreChildEvent, LoadChildResponseEvent> {

    public ChildRepo(Context context, Bus eventBus) {
        super(context);
    }

    @Override
    protected HashMap<String, String> createParameterMap() {
        return new HashMap<>();
    }

    @Override
    protected void sortItems(List<RChildPrimer> list) {
        Collections.sort(list, new RChildPrimerComparator());
    }

    @Override
    protected void retrieve(LoadChildEvent request, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RChildPrimer>> callBack) {
        RestApiDispenser.getRestApi(ChildApi.class).retrieve(range, parameters).enqueue(callBack);
    }

    @Override
    protected void retrieveMore(LoadMoreChildEvent request, RequestRange range, HashMap<String, String> parameters, ParroCallback<LinkableWrapper<RChildPrimer>> callBack) {
        RestApiDispenser.getRestApi(ChildApi.class).retrieve(range, parameters).enqueue(callBack);
    }

    @Override
    protected LoadChildResponseEvent newResponseEvent(List<RChildPrimer> items, ResponseRange responseRange) {
        return new LoadChildResponseEvent(items, responseRange);
    }

    @Override
    protected LoadChildResponseEvent newResponseEvent(RetrofitError error) {
        return new LoadChildResponseEvent(error);
    }

    /**
     * Otto binds subscribers by their concrete parameter type, so these overrides route the child
     * events into the generic base methods.
     */
    @Subscribe
    public void loadItems(LoadChildEvent request) {
        super.loadItems(request);
    }

    @Subscribe
    public void loadMoreItems(LoadMoreChildEvent request) {
        super.loadMoreItems(request);
    }

    /**
     * Fetches the guardian that can be associated with a child.
     */
    @Subscribe
    public void getGuardiansForChild(GetGuardiansForChildEvent getGuardiansForChildEvent) {
        // The success event carries the child primer from the request, so listeners can match the
        // reply to its child. The failure event carries only the error.
        ParroCallback<LinkableWrapper<RGuardianPrimer>> callback = new ParroCallback<LinkableWrapper<RGuardianPrimer>>() {
            @Override
            protected void onSuccess(Call<LinkableWrapper<RGuardianPrimer>> call, Response<LinkableWrapper<RGuardianPrimer>> response) {
                BusProvider.getInstance().post(
                        new GetGuardiansForChildResponseEvent(
                                getGuardiansForChildEvent.getChildPrimer(),
                                response.body().getItems()));
            }

            @Override
            protected void onFailed(Call<LinkableWrapper<RGuardianPrimer>> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetGuardiansForChildResponseEvent(error));
            }
        };

        // The child's id is read from the primer's self link.
        RestApiDispenser.getRestApi(ChildApi.class)
                .getGuardan(getGuardiansForChildEvent.getChildPrimer().self().getId())
                .enqueue(callback);
    }

    /**
     * Retrieves the privacy settings for the child that is linked to the guardian.
     */
    @Subscribe
    public void getPrivacySettingsForChild(GetPrivacySettingsForChildEvent getPrivacySettingsForChildEvent) {
        // On success, the settings are paired with the guardian-child primer from the request. On
        // failure, only the error is posted, without that primer.
        ParroCallback<RPrivacySettings> callback = new ParroCallback<RPrivacySettings>() {
            @Override
            protected void onSuccess(Call<RPrivacySettings> call, Response<RPrivacySettings> response) {
                BusProvider.getInstance().post(new GetPrivacySettingsForChildResponseEvent(response.body(), getPrivacySettingsForChildEvent.getGuardianChild()));
            }

            @Override
            protected void onFailed(Call<RPrivacySettings> call, RetrofitError error) {
                BusProvider.getInstance().post(new GetPrivacySettingsForChildResponseEvent(error));
            }
        };

        // The id used is that of the guardian-child primer's self link.
        RestApiDispenser.getRestApi(ChildApi.class)
                .getPrivacySettingsForChild(getPrivacySettingsForChildEvent.getGuardianChild().self().getId())
                .enqueue(callback);
    }
}
