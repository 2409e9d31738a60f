/*
 * Starts the app process and keeps process-wide state for the rest of the library. onCreate sets
 * up the shared event bus, Firebase, the static context holders and a greenDAO session on the
 * "parro-db" database, then calls resetRepos to create each repository and register it on the bus.
 * Foreground and background state is tracked in two ways. The nested callbacks post an
 * OpenAppEvent when an activity resumes after the UI was hidden, and process-level ON_START and
 * ON_STOP toggle a static flag that isShouldPerformUnreadCountCalls reads. On Android O and later,
 * onCreate also creates four notification channels whose ids are the public constants.
 */
package nl.brabezo.geon.parrocomlib;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Bus;

import nl.brabezo.geon.parrocomlib.entities.DaoMaster;
import nl.brabezo.geon.parrocomlib.entities.DaoSession;
import nl.brabezo.geon.parrocomlib.entities.DatabaseHelper;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.OpenAppEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.AnnounceEventRepo;
import nl.brabezo.geon.parrocomlib.repo.AppendixDownloadRepo;
import nl.brabezo.geon.parrocomlib.repo.CalendarRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatMessageRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomMemberRepo;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.parrocomlib.repo.ChildGuardianRepo;
import nl.brabezo.geon.parrocomlib.repo.ChildRepo;
import nl.brabezo.geon.parrocomlib.repo.EnvironmentRepo;
import nl.brabezo.geon.parrocomlib.repo.FileUploadAnnounceRepo;
import nl.brabezo.geon.parrocomlib.repo.FileUploadAvatarRepo;
import nl.brabezo.geon.parrocomlib.repo.FileUploadChatRepo;
import nl.brabezo.geon.parrocomlib.repo.GroupChildRepo;
import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.parrocomlib.repo.GuardianChildRepo;
import nl.brabezo.geon.parrocomlib.repo.LifeCycleRepo;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.PushIdentifierRepo;
import nl.brabezo.geon.parrocomlib.repo.SystemNewsEventRepo;
import nl.brabezo.geon.parrocomlib.repo.TeacherRepo;
import nl.brabezo.geon.parrocomlib.repo.VolunteerRepo;
import nl.brabezo.geon.parrocomlib.rest.JacksonObjectMapperFactory;

import org.greenrobot.greendao.database.Database;

/**
 * Implements LifecycleObserver so the annotated onAppBackgrounded and onAppForegrounded methods
 * receive process-wide start and stop events once onCreate adds this object to
 * ProcessLifecycleOwner.
 */
public class ParroApplication extends MultiDexApplication implements LifecycleObserver {
    /**
     * These channel ids are passed to NotificationChannel in createNotificationChannel, so a
     * notification has to use the same string to be posted on that channel.
     */
    public static final String CHAT_CHANNEL = "chat";
    public static final String CALENDAR_CHANNEL = "calendar";
    public static final String PRIMARY_CHANNEL = "default";
    public static final String SILENT_CHANNEL = "silent";
    public static final boolean ENCRYPTED = false;
    /**
     * Session over the writable parro-db database, created once in onCreate and returned by
     * getDaoSession; it is null until onCreate has run.
     */
    private DaoSession daoSession;
    /**
     * Shared bus from BusProvider; resetRepos registers this application and the repositories on
     * it, so it must be assigned before resetRepos is first called.
     */
    private Bus mBus;

    // Repositories
    private GroupRepo groupRepo;
    /**
     * The repository instances are kept in fields so a later resetRepos can unregister exactly the
     * objects it registered before.
     */
    private AccountRepo accountRepo;
    private OAuth2AccountRepo oAuth2AccountRepo;
    private AnnounceEventRepo announceEventRepo;
    private ChatRoomRepo chatRoomRepo;
    private ChatRoomMemberRepo chatRoomMemberRepo;
    private ChatMessageRepo chatMessageRepo;
    private ChildRepo childRepo;
    private FileUploadAnnounceRepo fileUploadAnnounceRepo;
    private FileUploadChatRepo fileUploadChatRepo;
    private FileUploadAvatarRepo fileUploadAvatarRepo;
    private GuardianChildRepo guardianChildRepo;
    private ChildGuardianRepo childGuardianRepo;
    private AppendixDownloadRepo appendixDownloadRepo;
    private CalendarRepo calendarRepo;
    private PushIdentifierRepo pushIdentifierRepo;
    private GroupChildRepo groupChildRepo;
    private VolunteerRepo volunteerRepo;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SystemNewsEventRepo systemNewsEventRepo;
    private EnvironmentRepo environmentRepo;
    private TeacherRepo teacherRepo;
    /**
     * Obtained through getInstance and never registered or unregistered on the bus here, unlike
     * the other repositories that resetRepos manages.
     */
    private LifeCycleRepo lifeCycleRepo;
    /**
     * Static, so it is readable without an application instance; it stays at the default false
     * until the first process ON_START.
     */
    private static boolean shouldPerformUnreadCountCalls;

    /**
     * Detects the app returning from the background. onTrimMemory with TRIM_MEMORY_UI_HIDDEN marks
     * the app as hidden, and the next resumed activity clears that mark and posts an OpenAppEvent.
     */
    private static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
        @Override
        public void onActivityCreated(final Activity activity, final Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(final Activity activity) {
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            // isInBackground starts as true, so the first activity resumed after process start
            // also posts an OpenAppEvent, just like a return from the background.
            if(isInBackground) {
                // The flag is cleared before posting, so later resumes in the same visible
                // session, such as moving between activities, post nothing until the UI is hidden
                // again.
                isInBackground = false;
                BusProvider.getInstance().post(new OpenAppEvent());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outBundle) {
        }

        @Override
        public void onConfigurationChanged(Configuration configuration) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int i) {
            // Only TRIM_MEMORY_UI_HIDDEN marks the app as hidden; every other trim level leaves
            // the flag as it was.
            if(i == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                isInBackground = true;
            }
        }

        /**
         * The flag is static and starts as true, so the state is shared by any instance of these
         * callbacks and app launch counts as opening the app.
         */
        private static boolean isInBackground = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This must come before resetRepos, which registers and unregisters objects on mBus and
        // passes it to some repository constructors.
        this.mBus = BusProvider.getInstance();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseApp.initializeApp(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The static holders in Constants and StaticValues receive this application before any
        // repository is created further down.
        Constants.setParroContext(this);
        StaticValues.setContext(this);

        Constants.clearAnimationStatus();

        // A single DaoSession over the writable handle is built here and kept for the life of the
        // process.
        DatabaseHelper helper = new DatabaseHelper(this, "parro-db");
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        // On this first call accountRepo is still null, so resetRepos skips its unregister and
        // reset branch and only creates and registers the repositories.
        resetRepos();

        //initialize observer
        lifeCycleRepo.getActivityRouter(-1);

        //load the JSON mapper
        JacksonObjectMapperFactory.getMapper();

        // This hook does nothing in this class; it runs after the repositories and the JSON mapper
        // are set up and before the lifecycle callbacks are registered.
        this.initFabric();

        // One object is registered both as activity callback and component callback, so
        // onTrimMemory and onActivityResumed act on the same isInBackground flag.
        MyActivityLifecycleCallbacks myActivityLifecycleCallbacks = new MyActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(myActivityLifecycleCallbacks);
        registerComponentCallbacks(myActivityLifecycleCallbacks);
        // Adds this application as a process lifecycle observer, which drives
        // shouldPerformUnreadCountCalls.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        createNotificationChannel();
    }

    /**
     * Channels exist only from API 26 on, so older versions skip the whole block. Creating a
     * channel whose id already exists does not add a duplicate, so running this on every onCreate
     * keeps one channel per id.
     */
    private void createNotificationChannel(){
        // Create the Notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each channel uses high importance, the parro_primary light colour and private
            // lockscreen visibility; chat and calendar repeat this setup with their own string
            // resources.
            NotificationChannel primaryChannel = new NotificationChannel(PRIMARY_CHANNEL, getString(R.string.noti_channel_default), NotificationManager.IMPORTANCE_HIGH);
            primaryChannel.setLightColor(ContextCompat.getColor(this, R.color.parro_primary));
            primaryChannel.enableVibration(true);
            primaryChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(primaryChannel);

            NotificationChannel chatChannel = new NotificationChannel(CHAT_CHANNEL, getString(R.string.noti_channel_chat), NotificationManager.IMPORTANCE_HIGH);
            chatChannel.setLightColor(ContextCompat.getColor(this, R.color.parro_primary));
            chatChannel.enableVibration(true);
            chatChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chatChannel);

            NotificationChannel calendarChannel = new NotificationChannel(CALENDAR_CHANNEL, getString(R.string.noti_channel_calendar), NotificationManager.IMPORTANCE_HIGH);
            calendarChannel.setLightColor(ContextCompat.getColor(this, R.color.parro_primary));
            calendarChannel.enableVibration(true);
            calendarChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(calendarChannel);

            // The silent channel differs from the other three only in having vibration disabled
            // and setSound(null, null), which removes its sound.
            NotificationChannel silentChannel = new NotificationChannel(SILENT_CHANNEL, getString(R.string.noti_channel_silent), NotificationManager.IMPORTANCE_HIGH);
            silentChannel.setLightColor(ContextCompat.getColor(this, R.color.parro_primary));
            silentChannel.enableVibration(false);
            silentChannel.setSound(null, null);
            silentChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(silentChannel);
        }
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP after the last activity has stopped, with a short delay,
     * so switching between activities does not turn the flag off.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        ParroApplication.shouldPerformUnreadCountCalls = false;
    }

    /**
     * Sent when the first activity of the process starts; it turns unread-count calls back on.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        ParroApplication.shouldPerformUnreadCountCalls = true;
    }

    /**
     * Rebuilds the whole repository set. On a repeat call it first unregisters this application
     * and each held repository from the bus and resets the static state of the init-based classes.
     * It then creates fresh instances and registers the application first, followed by the
     * repositories.
     */
    public void resetRepos() {
        // accountRepo doubles as the marker that repositories already exist, since it is null only
        // before the first call.
        if(this.accountRepo != null) {
            // Unregister this Application
            this.mBus.unregister(this);

            // Unregister the Repositories
            this.mBus.unregister(this.accountRepo);
            // Otto throws IllegalArgumentException when an object is registered twice or when an
            // object with handlers is unregistered without being registered. For that reason this
            // unregister list mirrors the register list at the end of the method.
            this.mBus.unregister(this.oAuth2AccountRepo);
            this.mBus.unregister(this.announceEventRepo);
            this.mBus.unregister(this.groupRepo);
            this.mBus.unregister(this.chatRoomRepo);
            this.mBus.unregister(this.chatRoomMemberRepo);
            this.mBus.unregister(this.chatMessageRepo);
            this.mBus.unregister(this.fileUploadAvatarRepo);
            this.mBus.unregister(this.childRepo);
            this.mBus.unregister(this.fileUploadAnnounceRepo);
            this.mBus.unregister(this.fileUploadChatRepo);
            this.mBus.unregister(this.childGuardianRepo);
            this.mBus.unregister(this.guardianChildRepo);
            this.mBus.unregister(this.appendixDownloadRepo);
            this.mBus.unregister(this.calendarRepo);
            this.mBus.unregister(this.pushIdentifierRepo);
            this.mBus.unregister(this.groupChildRepo);
            this.mBus.unregister(this.volunteerRepo);
            this.mBus.unregister(this.environmentRepo);
            this.mBus.unregister(this.systemNewsEventRepo);
            this.mBus.unregister(this.teacherRepo);

            // Reset the Repositories
            AccountRepo.reset();
            // The reset calls cover exactly the classes obtained through init below, 14 in all;
            // the repositories built with new or getInstance get no reset here.
            OAuth2AccountRepo.reset();
            CalendarRepo.reset();
            ChatRoomRepo.reset();
            ChatMessageRepo.reset();
            AnnounceEventRepo.reset();
            GroupChildRepo.reset();
            ChildGuardianRepo.reset();
            ChatRoomMemberRepo.reset();
            VolunteerRepo.reset();
            GuardianChildRepo.reset();
            GroupRepo.reset();
            SystemNewsEventRepo.reset();
            TeacherRepo.reset();
        }

        // Create new Repositories
        this.accountRepo = AccountRepo.init(this);
        // The init-based repositories receive only this application, while ChildRepo, the three
        // upload repositories and PushIdentifierRepo are also constructed with mBus.
        this.oAuth2AccountRepo = OAuth2AccountRepo.init(this);
        this.announceEventRepo = AnnounceEventRepo.init(this);
        this.groupRepo = GroupRepo.init(this);
        this.chatRoomRepo = ChatRoomRepo.init(this);
        this.chatMessageRepo = ChatMessageRepo.init(this);
        this.chatRoomMemberRepo = ChatRoomMemberRepo.init(this);
        this.childRepo = new ChildRepo(this, this.mBus);
        this.fileUploadAnnounceRepo = new FileUploadAnnounceRepo(this, this.mBus);
        this.fileUploadChatRepo = new FileUploadChatRepo(this, this.mBus);
        this.fileUploadAvatarRepo = new FileUploadAvatarRepo(this, this.mBus);
        this.childGuardianRepo = ChildGuardianRepo.init(this);
        this.guardianChildRepo = GuardianChildRepo.init(this);
        this.systemNewsEventRepo = SystemNewsEventRepo.init(this);
        this.appendixDownloadRepo = new AppendixDownloadRepo(this);
        this.calendarRepo = CalendarRepo.init(this);
        this.pushIdentifierRepo = new PushIdentifierRepo(this, this.mBus);
        this.groupChildRepo = GroupChildRepo.init(this);
        this.volunteerRepo = VolunteerRepo.init(this);
        // These two come from getInstance rather than being created here; environmentRepo is still
        // unregistered and registered again around each reset.
        this.lifeCycleRepo = LifeCycleRepo.getInstance();
        this.environmentRepo = EnvironmentRepo.getInstance();
        this.teacherRepo = TeacherRepo.init(this);

        // Register this Application + the Repositories on the Bus
        this.mBus.register(this);
        this.mBus.register(this.accountRepo);
        this.mBus.register(this.oAuth2AccountRepo);
        this.mBus.register(this.announceEventRepo);
        this.mBus.register(this.groupRepo);
        this.mBus.register(this.chatRoomRepo);
        this.mBus.register(this.chatRoomMemberRepo);
        this.mBus.register(this.chatMessageRepo);
        this.mBus.register(this.childRepo);
        this.mBus.register(this.fileUploadAnnounceRepo);
        this.mBus.register(this.fileUploadChatRepo);
        this.mBus.register(this.fileUploadAvatarRepo);
        this.mBus.register(this.childGuardianRepo);
        this.mBus.register(this.guardianChildRepo);
        this.mBus.register(this.appendixDownloadRepo);
        this.mBus.register(this.calendarRepo);
        this.mBus.register(this.pushIdentifierRepo);
        this.mBus.register(this.groupChildRepo);
        this.mBus.register(this.volunteerRepo);
        this.mBus.register(this.environmentRepo);
        this.mBus.register(this.systemNewsEventRepo);
        this.mBus.register(this.teacherRepo);
    }

    /**
     * Returns null when called before onCreate has built the session.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * resetRepos replaces this field, so a caller that kept an earlier result still holds the old,
     * unregistered instance after a reset.
     */
    public PushIdentifierRepo getPushIdentifierRepo() {
        return pushIdentifierRepo;
    }

    /**
     * Only delegates to the superclass; background detection happens in the callbacks registered
     * in onCreate, which receive onTrimMemory on their own.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * True between a process ON_START and the following ON_STOP, and false before the first
     * ON_START.
     */
    public static boolean isShouldPerformUnreadCountCalls() {
        return shouldPerformUnreadCountCalls;
    }

    /**
     * Called once from onCreate; it is empty here so that a subclass can override it.
     */
    protected void initFabric() {
        // by default not implemented here
    }
}
