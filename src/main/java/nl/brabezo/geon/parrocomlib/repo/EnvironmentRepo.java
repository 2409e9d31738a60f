/*
 * Holds the list of environments the app can use, in this order: one entry per GeonEnvironment
 * constant, then the saved current environment if one exists, then whatever the remote environment
 * API returned last. An eager singleton builds the built-in part at class load. A LoadEnvironment
 * event on the bus refreshes the list and posts an EnvironmentResponseEvent. Lookup by name falls
 * back to the entry named Productie.
 */
package nl.brabezo.geon.parrocomlib.repo;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.EnvironmentApiDispenser;
import nl.brabezo.geon.parrocomlib.GeonEnvironment;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.EnvironmentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadEnvironment;
import nl.brabezo.geon.parrocomlib.model.ParroEnvironment;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.EnvironmentApi;

import retrofit2.Call;
import retrofit2.Response;

public class EnvironmentRepo {

    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    public static EnvironmentRepo instance = new EnvironmentRepo();

    private List<ParroEnvironment> environments;

    /**
     * Fills the list with the built-in entries at construction, so lookups work before any remote
     * load.
     */
    private EnvironmentRepo() {
        environments = new ArrayList<>();
        addConstants();
    }

    private void addConstants() {
        for (GeonEnvironment environment : GeonEnvironment.values()) {
            ParroEnvironment parroEnvironment = new ParroEnvironment(environment.getName(), environment.getRestUrl(),
                    environment.getTalkUrl(), environment.getLoginUrl(), "", environment.getParnassysIdp(),
                    environment.getParnassysRest(), environment.getParnassysIdpRest());
            environments.add(parroEnvironment);
        }

        // The saved environment is appended after the built-ins and may share a name with one of
        // them; a name lookup returns the first exact match.
        ParroEnvironment savedCurrenParroEnvironment = Constants.getSavedCurrenParroEnvironment();
        if(savedCurrenParroEnvironment != null) {
            environments.add(savedCurrenParroEnvironment);
        }
    }

    public static EnvironmentRepo getInstance() {
        return instance;
    }

    @Subscribe
    public void getEnvironment(LoadEnvironment loadEnvironment) {
        EnvironmentApi environmentApi = EnvironmentApiDispenser.getEnvironmentApi(EnvironmentApi.class);
        ParroCallback<List<ParroEnvironment>> callback = new ParroCallback<List<ParroEnvironment>>() {
            @Override
            public void onSuccess(Call<List<ParroEnvironment>> call, Response<List<ParroEnvironment>> response) {

                // Clear the environments before adding
                environments.clear();
                addConstants();

                environments.addAll(response.body());
                BusProvider.getInstance().post(new EnvironmentResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<List<ParroEnvironment>> call, RetrofitError error) {
                BusProvider.getInstance().post(new EnvironmentResponseEvent(error));
            }
        };

        environmentApi.retrieve().enqueue(callback);
    }

    public List<ParroEnvironment> getEnvironments() {
        return environments;
    }

    /**
     * An exact, case-sensitive match wins at once; otherwise the first entry named Productie in
     * any case is the result. With names Productie and Test, asking for Test returns Test, asking
     * for X returns Productie, and with no Productie entry an unmatched name gives null.
     */
    public ParroEnvironment getEnvironmentByName(String name) {
        ParroEnvironment targetEnvironment = null;

        for (ParroEnvironment parroEnvironment : environments) {
            if (parroEnvironment.getName().equals(name)) {
                targetEnvironment = parroEnvironment;
                break;
            } else if (parroEnvironment.getName().equalsIgnoreCase("Productie") && targetEnvironment == null) {
                targetEnvironment = parroEnvironment;
            }
        }
        return targetEnvironment;

    }

    /**
     * The add happens only when the lookup result is named Productie in any case. That covers both
     * a fallback from an unmatched name and an exact match on an entry named Productie.
     */
    public void addEnvironmentIfNotExists(ParroEnvironment parroEnvironment) {
        if(getEnvironmentByName(parroEnvironment.getName()).getName().equalsIgnoreCase("Productie")) {
            environments.add(parroEnvironment);
        }
    }
}
