package nl.brabezo.geon.parrocomlib.repo;

import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteAmountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteAmountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AutoInviteResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGroupsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGroupsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGuardiansEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetMigrationGuardiansResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPercentageReachableChildrenEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPercentageReachableChildrenResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchGuardianEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchGuardianResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MergeStatusEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.OnParnassysSyncEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutGroupSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UnreadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateCounterEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.GroupApi;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.restcontract.model.identity.RAutoInviteCount;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;
import nl.brabezo.geon.restcontract.model.identity.RPercentageReachableChildren;
import nl.brabezo.geon.restcontract.model.identity.RUnreadCount;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGroup;
import nl.brabezo.geon.restcontract.model.migration.RMigrationGuardian;
import nl.brabezo.geon.restcontract.model.migration.RMigrationParnassysGuardian;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcess;
import nl.brabezo.geon.restcontract.model.process.RBackgroundProcessStatus;

import retrofit2.Call;
import retrofit2.Response;

public class GroupRepo {

    private static GroupRepo groupRepo;

    private String mergeStatus;
    /**
     * This field is static but is assigned in the instance constructor. After reset() and init()
     * it is reassigned to the FirebaseRemoteConfig singleton.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    private Long syncBackgroundProcessId;

    private List<RMigrationGroup> migrateGroups;
    private Map<RMigrationGuardian, RMigrationParnassysGuardian> savedMigrationMap;
    private Map<RMigrationGroup, List<RMigrationGuardian>> migrateGuardians;
    private boolean shouldRefresh = false;

    private long migratePopupIntervalDays;
    private long migrateSyncIntervalDays;
    private boolean migrationActive;

    private MutableLiveData<List<RGroupPrimer>> mutableLiveDataGroups;

    public boolean isShouldRefresh() {
        return shouldRefresh;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    private List<RGroupPrimer> groupList = new ArrayList<>();



    private GroupRepo() {
        migrateGuardians = new HashMap<>();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 60 * 60 * 12 = 43200 seconds, or 12 hours. Until a fetch
        // succeeds and is activated, values come from the R.xml.remote_migration_values defaults.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60 * 12)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_migration_values);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {

                    }
                });
    }

    /**
     * Throws an AssertionError until init has been called, and again after reset().
     */
    public static GroupRepo getInstance() {
        if (groupRepo == null) {
            throw new AssertionError("You have to call init first");
        }
        return groupRepo;
    }

    /**
     * Only one instance can exist at a time. Calling init twice without reset() in between throws
     * an AssertionError. The application argument is unused.
     */
    public static synchronized GroupRepo init(final ParroApplication application) {
        if (groupRepo != null) {
            throw new AssertionError("You already initialized me");
        }
        groupRepo = new GroupRepo();

        return groupRepo;
    }

    /**
     * This only drops the static reference. Handlers on this instance stay subscribed wherever it
     * was registered on the bus.
     */
    public static synchronized void reset() {
        if (groupRepo == null) {
            throw new AssertionError("You have to call init first to reset");
        }
        groupRepo = null;
    }

    /**
     * Subscribed handlers and their callbacks run without synchronization and modify shared lists
     * and maps. They rely on the bus and Retrofit callbacks being delivered on one thread, the
     * main thread for LiveData.setValue.
     */
    @Subscribe
    public void onGroupsLoaded(final LoadGroupEvent loadGroupEvent) {
        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        groupApi.retrieve().enqueue(new ParroCallback<LinkableWrapper<RGroupPrimer>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RGroupPrimer>> call, Response<LinkableWrapper<RGroupPrimer>> responseWrapper) {
                // The response event is posted before groupList is refilled. Subscribers that read
                // this repo from inside their handler can still see the previous list.
                BusProvider.getInstance().post(new LoadGroupResponseEvent(responseWrapper.body()));

                // groupList keeps one list instance, which is cleared and refilled rather than
                // replaced. The same reference is handed to the LiveData, so observers that hold
                // that list see in-place changes. Calling setValue still notifies them.
                groupList.clear();
                groupList.addAll(responseWrapper.body().getItems());

                if (mutableLiveDataGroups == null) {
                    mutableLiveDataGroups = new MutableLiveData<>();
                }
                mutableLiveDataGroups.setValue(groupList);

                // The merge status header is stored even when it is missing or empty, which sets
                // mergeStatus to null or "". A MergeStatusEvent is only posted when the header has
                // content.
                String status = responseWrapper.headers().get("parro-merge-status");
                setMergeStatus(status);
                if (status != null && !status.isEmpty()) {
                    BusProvider.getInstance().post(new MergeStatusEvent(status));
                }
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RGroupPrimer>> call, RetrofitError throwableError) {
                BusProvider.getInstance().post(new LoadGroupResponseEvent(throwableError));
            }
        });
    }

    @Subscribe
    public void updateCounter(UpdateCounterEvent event) {
        ParroCallback<RUnreadCount> parroCallback = new ParroCallback<RUnreadCount>() {
           @Override
           public void onSuccess(Call<RUnreadCount> call, Response<RUnreadCount> response) {
                BusProvider.getInstance().post(new UnreadResponseEvent(response.body()));
            }

            @Override
            public void onFailed(Call<RUnreadCount> call, RetrofitError throwableError) {
            }
        };

        RestApiDispenser.getRestApi(MeApi.class).getUnreadCount().enqueue(parroCallback);
    }

    @Subscribe
    public void putGroupSettings(final PutGroupSettingsEvent settingsEvent) {
        final ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                // The local group primer is updated from the requested settings, not from the
                // server response. The success event is posted even when the response is null.
                if (response != null) {
                    RGroupSettings groupSettings = settingsEvent.getGroupSettings();
                    settingsEvent.getGroupPrimer().setAllowGuardianContactTeacher(groupSettings.getAllowGuardianContactTeacher());
                    settingsEvent.getGroupPrimer().setAllowGuardianContactGuardians(groupSettings.getAllowGuardianContactGuardians());
                    settingsEvent.getGroupPrimer().setMemberMuted(groupSettings.getMuted());
                }
                BusProvider.getInstance().post(new PutGroupSettingsResponseEvent(settingsEvent.getGroupSettings()));
            }

            @Override
            public void onFailed(Call<Response<Void>> call, RetrofitError throwableError) {
                BusProvider.getInstance().post(new PutGroupSettingsResponseEvent(throwableError));
            }
        };

        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        groupApi.putGroupSettings(settingsEvent.getGroupPrimer().self().getId(), settingsEvent.getGroupSettings()).enqueue(callback);
    }

    @Subscribe
    public void onGetAutoInviteAmount(final AutoInviteAmountEvent autoInviteAmountEvent) {
        ParroCallback<RAutoInviteCount> callback = new ParroCallback<RAutoInviteCount>() {
            @Override
            public void onSuccess(Call<RAutoInviteCount> call, Response<RAutoInviteCount> response) {
                BusProvider.getInstance().post(new AutoInviteAmountResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RAutoInviteCount> call, RetrofitError throwable) {
                BusProvider.getInstance().post(new AutoInviteAmountResponseEvent(throwable));
            }
        };
        RestApiDispenser.getRestApi(GroupApi.class).getAutoInviteAmount(autoInviteAmountEvent.getGroupId()).enqueue(callback);

    }

    @Subscribe
    public void onAutoInvite(final AutoInviteEvent autoInviteEvent) {
        ParroCallback<RAutoInviteCount> callback = new ParroCallback<RAutoInviteCount>() {
            @Override
            public void onSuccess(Call<RAutoInviteCount> call, Response<RAutoInviteCount> response) {
                BusProvider.getInstance().post(new AutoInviteResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RAutoInviteCount> call, RetrofitError throwable) {
                BusProvider.getInstance().post(new AutoInviteResponseEvent(throwable));
            }
        };
        RestApiDispenser.getRestApi(GroupApi.class).autoInvite(autoInviteEvent.getGroupId()).enqueue(callback);

    }

    public MutableLiveData<List<RGroupPrimer>> getCurrentLiveDataItems() {
        // The LiveData is created lazily, either here or when groups first load. The instance
        // returned here is the same one that later loads update.
        if (mutableLiveDataGroups == null) {
            mutableLiveDataGroups = new MutableLiveData<>();
        }

        // An empty cache causes a network reload, and the LiveData is updated when that reload
        // succeeds. If the server returns no groups, every call to this method requests them
        // again.
        if (groupList == null || groupList.isEmpty()) {
            onGroupsLoaded(new LoadGroupEvent());
        } else {
            mutableLiveDataGroups.setValue(groupList);
        }

        return mutableLiveDataGroups;
    }

    @Subscribe
    public void getRPercentageReachableChildren(final GetPercentageReachableChildrenEvent event) {
        ParroCallback<RPercentageReachableChildren> callback = new ParroCallback<RPercentageReachableChildren>() {
            @Override
            public void onSuccess(Call<RPercentageReachableChildren> call, Response<RPercentageReachableChildren> response) {
                BusProvider.getInstance().post(new GetPercentageReachableChildrenResponseEvent(response.body()));
            }

            @Override
            protected void onFailed(Call<RPercentageReachableChildren> call, RetrofitError throwable) {
                // Failures are posted as GetPercentageReachableChildrenResponseEvent, so
                // subscribers waiting for the percentage response get the error event.
                BusProvider.getInstance().post(new GetPercentageReachableChildrenResponseEvent(throwable));
            }
        };
        RestApiDispenser.getRestApi(GroupApi.class).getPercentageReachableChildren(event.getGroupId()).enqueue(callback);

    }

    @Subscribe
    public void onResetRepo(ResetLocalCacheEvent event) {
        if (groupList != null) {
            groupList.clear();
        }
        if (mutableLiveDataGroups != null) {
            mutableLiveDataGroups.setValue(groupList);
        }
        if (migrateGroups != null)
            migrateGroups.clear();
        if (migrateGuardians != null) {
            migrateGuardians.clear();
        }
    }

    @Subscribe
    public void getMigrationGroups(GetMigrationGroupsEvent event) {
        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        groupApi.getMigrationGroups().enqueue(new ParroCallback<LinkableWrapper<RMigrationGroup>>() {
            @Override
            public void onSuccess(Call<LinkableWrapper<RMigrationGroup>> call, Response<LinkableWrapper<RMigrationGroup>> response) {
                // When the body is null, nothing is posted and migrateGroups keeps its previous
                // value.
                if (response.body() != null) {
                    // A null item list is replaced with an empty list, so subscribers and
                    // getMigrateGroups() get a non-null list after a successful load.
                    migrateGroups = response.body().getItems();
                    if (migrateGroups == null) {
                        migrateGroups = new ArrayList<>();
                    }
                    BusProvider.getInstance().post(new GetMigrationGroupsResponseEvent(migrateGroups));
                }
            }

            @Override
            public void onFailed(Call<LinkableWrapper<RMigrationGroup>> call, RetrofitError throwableError) {
                BusProvider.getInstance().post(new GetMigrationGroupsResponseEvent(throwableError));
            }
        });
    }

    @Subscribe
    public void getMigrationGuardians(final GetMigrationGuardiansEvent getMigrationGuardiansEvent) {
        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        groupApi.getMigrationGuardians(getMigrationGuardiansEvent.getMigrationGroup().self().getId())
                .enqueue(new ParroCallback<LinkableWrapper<RMigrationGuardian>>() {
                    @Override
                    public void onSuccess(Call<LinkableWrapper<RMigrationGuardian>> call, Response<LinkableWrapper<RMigrationGuardian>> response) {
                        // The guardian list is cached per migration group, so later lookups must
                        // pass an equal RMigrationGroup key. A second load for the same group
                        // replaces the earlier list.
                        migrateGuardians.put(getMigrationGuardiansEvent.getMigrationGroup(), response.body().getItems());
                        BusProvider.getInstance().post(new GetMigrationGuardiansResponseEvent(response.body().getItems()));
                    }

                    @Override
                    public void onFailed(Call<LinkableWrapper<RMigrationGuardian>> call, RetrofitError throwableError) {
                        BusProvider.getInstance().post(new GetMigrationGuardiansResponseEvent(throwableError));
                    }
                });
    }

    @Subscribe
    public void onMigrateMatchGuardian(MatchGuardianEvent event) {
        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>() {
            @Override
            protected void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
                BusProvider.getInstance().post(new MatchGuardianResponseEvent());
            }

            @Override
            protected void onFailed(Call<Response<Void>> call, RetrofitError throwable) {
                BusProvider.getInstance().post(new MatchGuardianResponseEvent(throwable));
            }
        };

        Call<Response<Void>> responseCall;
        // An id of -1 on the Parnassys guardian selects the matchParnassysOma endpoint, which
        // takes only the group and guardian ids. Any other id is passed to matchParnassysguardian
        // as a third parameter.
        if (event.getMigrationParnassysGuardian().self().getId() == -1) {
            responseCall = groupApi.matchParnassysOma(event.getMigrationGroup().self().getId(),
                    event.getMigrationGuardian().self().getId());
        } else {
            responseCall = groupApi.matchParnassysguardian(event.getMigrationGroup().self().getId(),
                    event.getMigrationGuardian().self().getId(),
                    event.getMigrationParnassysGuardian().self().getId());
        }
        responseCall.enqueue(callback);

    }

    @Subscribe
    public void syncParnassysGroups(OnParnassysSyncEvent event) {
        // While a status poll is running, syncBackgroundProcessId is non-null, and any new sync
        // request is ignored.
        if (syncBackgroundProcessId != null) {
            return;
        }

        GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        ParroCallback<RBackgroundProcess> parroCallback = new ParroCallback<RBackgroundProcess>() {
            @Override
            public void onSuccess(Call<RBackgroundProcess> call, Response<RBackgroundProcess> response) {
                // If the sync call fails, nothing is posted, syncBackgroundProcessId stays null,
                // and a later event may try again.
                pollSyncStatus(response.body());
            }

            @Override
            public void onFailed(Call<RBackgroundProcess> call, RetrofitError throwableError) {

            }
        };

        groupApi.syncparnassysGroups(Constants.getParnassysToken()).enqueue(parroCallback);
    }

    private void pollSyncStatus(final RBackgroundProcess backgroundProcess) {
        final GroupApi groupApi = RestApiDispenser.getRestApi(GroupApi.class);
        // Polls once per second. On STARTED or STARTING, onSuccess calls start() on this same
        // timer, so a new one-second countdown begins and the status is checked again. This
        // repeats until the process reaches another status or the request fails.
        new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ParroCallback<RBackgroundProcess> parroCallback = new ParroCallback<RBackgroundProcess>() {
                    @Override
                    public void onSuccess(Call<RBackgroundProcess> call, final Response<RBackgroundProcess> response) {
                        if (response.body() != null) {
                            RBackgroundProcessStatus status = response.body().getBatchStatus();

                            if (status == RBackgroundProcessStatus.STARTED || status == RBackgroundProcessStatus.STARTING) {
                                start();
                                return;
                            } else if (status == RBackgroundProcessStatus.COMPLETED) {
                                Constants.setSynchronizedBefore(response.body().getEndTime());
                                Constants.resetSyncFailed();
                            } else if (status == RBackgroundProcessStatus.FAILED) {
                                Constants.incrementSyncFailed();
                            }
                        }
                        // This runs for every status except STARTED and STARTING. That includes a
                        // null body and any other enum value, and clearing the id lets the next
                        // OnParnassysSyncEvent start a new sync. COMPLETED records the end time
                        // and resets the failure count, and FAILED increments it.
                        syncBackgroundProcessId = null;
                    }

                    @Override
                    public void onFailed(Call<RBackgroundProcess> call, RetrofitError throwable) {
                        // Failing to fetch the status counts as a sync failure, the same as a
                        // FAILED status, and polling stops.
                        cancel();
                        syncBackgroundProcessId = null;
                        Constants.incrementSyncFailed();
                    }
                };
                // The id is set here, when the first status check begins, not when the sync call
                // returns. The guard in syncParnassysGroups therefore only blocks a new sync once
                // polling has started. A second sync event that arrives within the first second
                // can still start another sync.
                syncBackgroundProcessId = backgroundProcess.self().getId();
                groupApi.checkImportStatus(Constants.getParnassysToken(), syncBackgroundProcessId).enqueue(parroCallback);
            }
        }.start();


    }

    public List<RMigrationGroup> getMigrateGroups() {
        return migrateGroups;
    }

    /**
     * Returns null when guardians for this group have not been loaded yet.
     */
    public List<RMigrationGuardian> getMigrationGuardians(RMigrationGroup migrationGroup) {
        if(migrateGuardians != null) {
            return migrateGuardians.get(migrationGroup);
        }
        return null;
    }

    public void setSavedStateMigration(Map<RMigrationGuardian, RMigrationParnassysGuardian> map) {
        // The map is copied into a new HashMap, so later changes to the caller's map do not reach
        // the saved state. A null map throws a NullPointerException.
        savedMigrationMap = new HashMap<>();
        savedMigrationMap.putAll(map);
    }

    public Map<RMigrationGuardian, RMigrationParnassysGuardian> getSavedMigrationMap() {
        return savedMigrationMap;
    }

    /**
     * The literal fallback is only returned if the remote config instance is null. Otherwise the
     * remote config or its XML default supplies the value.
     */
    public long getMigrateSyncIntervalDays() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getLong("migrate_sync_interval_day");

        return 7;
    }

    public long getMigratePopupIntervalDays() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getLong("migrate_popup_interval_day");

        return 3;
    }

    public boolean isMigrationActive() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getBoolean("migration_active");

        return false;
    }

    public String getMergeStatus() {
        return mergeStatus;
    }

    public void setMergeStatus(String mergeStatus) {
        this.mergeStatus = mergeStatus;
    }

    public boolean showVideoPreview() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getBoolean("show_video_preview");

        return false;

    }
}
