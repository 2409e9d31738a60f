/*
 * Keeps the device's Firebase push registration in sync with the server for the local accounts,
 * and mirrors the server's answer in a local table. Bus events drive it. A register event compares
 * the stored rows with the new hash and their age. An update event re-checks age and fetches a
 * fresh token. A delete event detaches one account. Each path builds a single RPushIdentifier in a
 * LinkableWrapper, adds one entry per local account whose stored role has an account id, and posts
 * or deletes it over REST. Successful responses clear the table and store one row per returned
 * account.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.accounts.Account;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.entities.PPushIdentifier;
import nl.brabezo.geon.parrocomlib.entities.PPushIdentifierDao;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.entities.PRoleDao;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeletePushIdentifierEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RegisterPushIdentifierEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdatePushIdentifierEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.PushIdentifierApi;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifier;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifierAccount;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifierPlatform;

import org.greenrobot.greendao.query.Query;
import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Response;

public class PushIdentifierRepo {
    private static final String DEBUG_TAG = PushIdentifierRepo.class.getSimpleName();
    /**
     * Stored push rows, looked up by account name with unique(), so at most one row per account is
     * expected.
     */
    private PPushIdentifierDao pushIdentifierDao;
    /**
     * Roles supply the server account id that links each local account in a request.
     */
    private PRoleDao roleDao;
    private ParroApplication context;

    public PushIdentifierRepo(ParroApplication context, Bus bus) {
        this.pushIdentifierDao = context.getDaoSession().getPPushIdentifierDao();
        this.roleDao = context.getDaoSession().getPRoleDao();
        this.context = context;

    }

    @Subscribe
    public void onRegisterPushIdentifier(RegisterPushIdentifierEvent event) {
        Account accounts[] = Constants.getAccounts();
        boolean refreshGCMRegIdentifier = false;

        if (accounts != null) {
            // refresh when any local account has no stored push identifier yet
            Query<PPushIdentifier> getAllQuery = pushIdentifierDao.queryBuilder().where(PPushIdentifierDao.Properties.AccountName.eq("?")).build();
            for (int i = 0; i < accounts.length; i++) {
                // One compiled query is reused, rebinding parameter 0 for each account; greenDAO's
                // unique() throws if more than one row matches a name.
                PPushIdentifier existingPushIdentifier = getAllQuery.setParameter(0, accounts[i].name).unique();
                if (existingPushIdentifier == null) {
                    refreshGCMRegIdentifier = true;
                }
            }
        }

        // Runs only when every account has a row. Any row with a different hash, or notified a
        // week or more ago, forces a refresh. Example: a row notified 8 days ago gives
        // plusWeeks(1) in the past, so isAfterNow is false and it refreshes. With no accounts and
        // no rows, nothing is sent.
        Query<PPushIdentifier> getAllQuery = pushIdentifierDao.queryBuilder().build();
        if (!refreshGCMRegIdentifier) {
            List<PPushIdentifier> pushIdentifiers = getAllQuery.list();
            for (PPushIdentifier pushIdentifier : pushIdentifiers) {
                if (pushIdentifier == null || !pushIdentifier.getHash().equals(event.getRegistrationHash()) || !pushIdentifier.getNotifiedDate().plusWeeks(1).isAfterNow()) {
                    refreshGCMRegIdentifier = true;
                } else {
                    Log.d(DEBUG_TAG, "GCM registrationId up to date: " + pushIdentifier.getHash());
                }
            }
        }
        if (refreshGCMRegIdentifier) {
            // A null account name excludes no one, so every eligible local account is attached.
            updatePushIdentifiers(event, null);
        }

    }

    @Subscribe
    public void refreshIfNecessary(UpdatePushIdentifierEvent event) {
        // Checks only age, not the hash. If any row is stale, it asks Firebase for the current
        // token asynchronously and sends it through the same update path as a register event; an
        // empty table triggers nothing.
        boolean refreshGCMRegIdentifier = false;
            Query<PPushIdentifier> getAllQuery = pushIdentifierDao.queryBuilder().build();
            List<PPushIdentifier> pushIdentifiers = getAllQuery.list();
            for (PPushIdentifier pushIdentifier : pushIdentifiers) {
                if (pushIdentifier == null || !pushIdentifier.getNotifiedDate().plusWeeks(1).isAfterNow()) {
                    refreshGCMRegIdentifier = true;
                } else {
                    Log.d(DEBUG_TAG, "GCM registrationId up to date: " + pushIdentifier.getHash());
                }
            }

        if (refreshGCMRegIdentifier && FirebaseInstanceId.getInstance() != null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String refreshedToken = instanceIdResult.getToken();
                    // A null or empty token is ignored, so nothing is posted.
                    if ((refreshedToken != null) && (refreshedToken.length() != 0)) {
                        RegisterPushIdentifierEvent registerPushIdentifierEvent = new RegisterPushIdentifierEvent(refreshedToken);
                        updatePushIdentifiers(registerPushIdentifierEvent, null);
                    }
                }
            });
        }

    }

    private void updatePushIdentifiers(RegisterPushIdentifierEvent event, String accountName) {
        // Builds the identifier from the hash, attaches the local accounts and posts it with
        // authentication.
        postNewPushIdentifier(addLocalAccountsToPushIdentifierLinkableWrapper(event, accountName, createPushIdentifier(event)));

    }

    private void deletePushIdentifiers(RegisterPushIdentifierEvent event, String accountName, DeletePushIdentifierEvent deletePushIdentifierEvent) {
        // The identifier is rebuilt without the account being removed. If no other account remains
        // it is deleted on the server; otherwise it is re-posted with the rest. Example: with
        // accounts A and B, removing A leaves B, so the identifier is re-posted.
        LinkableWrapper<RPushIdentifier> pushIdentifierLinkableWrapper = addLocalAccountsToPushIdentifierLinkableWrapper(event, accountName, createPushIdentifier(event));
        if (pushIdentifierLinkableWrapper.getItems().get(0).getAccounts() == null || pushIdentifierLinkableWrapper.getItems().get(0).getAccounts().size() == 0) {
            deletePushIdentifier(pushIdentifierLinkableWrapper, deletePushIdentifierEvent);
        } else {
            postRemovePushIdentifier(pushIdentifierLinkableWrapper, deletePushIdentifierEvent);
        }

    }

    private LinkableWrapper<RPushIdentifier> addLocalAccountsToPushIdentifierLinkableWrapper(RegisterPushIdentifierEvent event, String accountName, RPushIdentifier pushIdentifier) {
        List<RPushIdentifierAccount> accounts = new ArrayList<>();
        Account accs[] = Constants.getAccounts();

        if (accs != null) {
            for (int i = 0; i < accs.length; i++) {
                // Skips the excluded account; a null name excludes none.
                if (accountName == null || !accountName.equals(accs[i].name)) {
                    RPushIdentifierAccount pushAcc = new RPushIdentifierAccount();
                    pushAcc.setIdentifier(event.getRegistrationHash());
                    pushAcc.setEmail(accs[i].name);
                    List<PRole> roles = roleDao.queryBuilder().where(PRoleDao.Properties.AccountName.eq(accs[i].name)).build().list();
                    // An account is attached only when its first stored role has an account id, so
                    // accounts without roles are left out of the request.
                    if (roles != null && roles.size() > 0 && roles.get(0).getAccountId() != null) {
                        pushAcc.setLink(Link.self(roles.get(0).getAccountId(), null));
                        accounts.add(pushAcc);
                    }
                }
            }
        }
        // An empty list becomes null, which is why deletePushIdentifiers checks both null and size
        // zero.
        if (accounts.size() == 0) {
            pushIdentifier.setAccounts(null);
        } else {
            pushIdentifier.setAccounts(accounts);
        }
        LinkableWrapper<RPushIdentifier> wrapper = new LinkableWrapper<RPushIdentifier>();
        // The wrapper always holds exactly this one identifier, which callers read as
        // getItems().get(0).
        wrapper.add(pushIdentifier);
        return wrapper;
    }

    private RPushIdentifier createPushIdentifier(RegisterPushIdentifierEvent event) {
        RPushIdentifier pushId = new RPushIdentifier();
        pushId.setIdentifier(event.getRegistrationHash());
        pushId.setPlatform(RPushIdentifierPlatform.ANDROID);
        pushId.setAgent(Constants.getFormattedDeviceAppNameAndVersion());
        return pushId;
    }

    private void postNewPushIdentifier(LinkableWrapper<RPushIdentifier> wrapper) {
        // Uses the authenticated dispenser, unlike the remove and delete paths, which pass
        // credentials explicitly.
        PushIdentifierApi pushApi = RestApiDispenser.getRestApi(PushIdentifierApi.class);
        ParroCallback<LinkableWrapper<RPushIdentifier>> callback = new ParroCallback<LinkableWrapper<RPushIdentifier>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RPushIdentifier>> call, Response<LinkableWrapper<RPushIdentifier>> pushResponse) {
                // Stores the first returned identifier. Failures are ignored and leave the local
                // table as it was.
                onRestSuccess(pushResponse.body().getItems().get(0), null, "");

            }

            @Override
            public void onFailed(Call<LinkableWrapper<RPushIdentifier>> call, RetrofitError retrofitError) {
            }
        };
        Call<LinkableWrapper<RPushIdentifier>> call = pushApi.post(wrapper);
        call.enqueue(callback);
    }

    private void postRemovePushIdentifier(LinkableWrapper<RPushIdentifier> wrapper, DeletePushIdentifierEvent event) {
        // Uses the NoAuth dispenser; the credentials are built below from the chosen account.
        PushIdentifierApi pushApi = RestApiDispenserNoAuth.getRestApi(PushIdentifierApi.class, context);
        ParroCallback<LinkableWrapper<RPushIdentifier>> callback = new ParroCallback<LinkableWrapper<RPushIdentifier>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RPushIdentifier>> call, Response<LinkableWrapper<RPushIdentifier>> pushResponse) {
                onRestSuccess(pushResponse.body().getItems().get(0), null, "");
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RPushIdentifier>> call, RetrofitError retrofitError) {
            }
        };
        // The active account is read first, but whenever the wrapper has an item it is replaced by
        // the first attached account's email. That account is then used for credentials.
        Account activeAccount=Constants.getAccount();
        String activeAccountName=activeAccount.name;
        if(wrapper!=null&& wrapper.getItems()!=null &&wrapper.getItems().size()>0){
            // This path is reached only when the first item has at least one account, so get(0)
            // has an entry.
            RPushIdentifierAccount rPushIdentifierAccount = wrapper.getItems().get(0).getAccounts().get(0);
            String email = rPushIdentifierAccount.getEmail();
            activeAccountName=email;
        }
        activeAccount=Constants.getAccount(activeAccountName);
        String pwd=Constants.getToken(activeAccount);
        String accessToken=Constants.getAccessToken(activeAccount);
        // A stored token selects Basic authentication; when it is null, the access token is sent
        // as Bearer.
        String token=pwd == null ? "Bearer " + accessToken : "Basic " + pwd;
        String role=Constants.getAuthRole(activeAccount);
        // Posts the reduced identifier only when the departing account still has a stored row.
        List<PPushIdentifier> items = pushIdentifierDao.queryBuilder().where(PPushIdentifierDao.Properties.AccountName.eq(event.getAccountName())).build().list();
        if (items != null && items.size() > 0) {
            Call<LinkableWrapper<RPushIdentifier>> call = pushApi.post(token,role, wrapper);
            call.enqueue(callback);
        }

    }

    private void deletePushIdentifier(LinkableWrapper<RPushIdentifier> wrapper, DeletePushIdentifierEvent event) {
        PushIdentifierApi pushApi = RestApiDispenserNoAuth.getRestApi(PushIdentifierApi.class, context);
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                onRestSuccess(null, null, "");
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError retrofitError) {

            }

        };

        // The credentials come from the delete event itself. The server id comes from the first
        // stored row for that account.
        String token="Bearer "+event.getToken();
        String authRole=event.getAuthRole();
        List<PPushIdentifier> items = pushIdentifierDao.queryBuilder().where(PPushIdentifierDao.Properties.AccountName.eq(event.getAccountName())).build().list();
        if (items != null && items.size() > 0) {
            Call<Response<Void>> call = pushApi.delete(token,authRole,items.get(0).getPushIdentifierId());
            call.enqueue(callback);
        }
    }

    @Subscribe
    public void deletePushIdentifier(DeletePushIdentifierEvent event) {
        // No stored row for the account means nothing is sent.
        Query<PPushIdentifier> getAllQuery = pushIdentifierDao.queryBuilder().where(PPushIdentifierDao.Properties.AccountName.eq(event.getAccountName())).build();

        PPushIdentifier pushIdentifier = getAllQuery.unique();

        if (pushIdentifier != null) {
            // A register event is rebuilt from the stored hash, so the same identifier builder
            // serves the delete path.
            RegisterPushIdentifierEvent registerPushIdentifierEvent = new RegisterPushIdentifierEvent(pushIdentifier.getHash());
            deletePushIdentifiers(registerPushIdentifierEvent, pushIdentifier.getAccountName(), event);
        }

    }


    /**
     * Every caller in this class passes a null existing identifier and an empty message, so each
     * success clears the table and repopulates it from the response.
     */
    private void onRestSuccess(RPushIdentifier pushResponse, PPushIdentifier existingIdentifier, String resultMessage) {
        if (resultMessage == null || resultMessage.isEmpty()) {
            // Clearing first makes the table reflect only the latest response. The delete path
            // passes no identifier, so the table is left empty.
            pushIdentifierDao.deleteAll();
            if (existingIdentifier == null) {
                if (pushResponse != null) {
                    // One row per returned account, keyed by username, all sharing the identifier
                    // id and hash. Setting the notified date to now starts the one-week freshness
                    // window checked above.
                    for (RPushIdentifierAccount acc : pushResponse.getAccounts()) {
                        PPushIdentifier localStore = new PPushIdentifier();
                        localStore.setAccountName(acc.getUsername());
                        localStore.setSelf(pushResponse.self().toString());
                        localStore.setSelfId(acc.self().getId());
                        localStore.setPushIdentifierId(pushResponse.self().getId());
                        localStore.setHash(pushResponse.getIdentifier());
                        localStore.setNotifiedDate(DateTime.now());
                        pushIdentifierDao.insertOrReplace(localStore);


                    }


                    Log.d(DEBUG_TAG, "updated GCM activated " + pushResponse.getIdentifier());
                }
            }
        }
    }
}
