/*
 * Runs push registration on the IntentService worker thread: onHandleIntent stops early when
 * Google Play services is missing, the device is offline or no account exists, and otherwise asks
 * Firebase for the instance token. The token is not returned; it is posted on the event bus as a
 * RegisterPushIdentifierEvent. The preferences file named by Constants.ACCOUNT_TYPE() keeps the
 * "GCM.notified" flag so the Play services error notification is raised once.
 */
package nl.brabezo.geon.parrocomlib.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.broadcast.ConnectionChangeReceiver;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.RegisterPushIdentifierEvent;
import nl.brabezo.geon.restcontract.model.auth.RPushIdentifier;

import org.joda.time.DateTime;

/**
 * IntentService that checks the preconditions for push registration, then registers the current token.
 */
public class GCMService extends IntentService{

    private static final String DEBUG_TAG = GCMService.class.getSimpleName();

    public GCMService() {
        super(DEBUG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences(Constants.ACCOUNT_TYPE(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean notified = prefs.getBoolean("GCM.notified", false);

        // When Play services is unavailable the flag is set to true so later runs skip the
        // notification, and none of the other checks run.
        if(checkGooglePlayNotAvailable(notified)){
            editor.putBoolean("GCM.notified", true);
            editor.apply();
            return;
        }

        if (!ConnectionChangeReceiver.isConnected(this)){
            Log.e(DEBUG_TAG, "not connected");
            return;
        }

        if(Constants.getAccount() == null) {
            Log.e(DEBUG_TAG, "no account tokens");
            return;
        }

        getToken();

    }

    private void onRestSuccess(SharedPreferences.Editor editor, RPushIdentifier pushIdentifier) {
        editor.putString("GCM.registrationHash", pushIdentifier.getIdentifier());
        editor.putString("GCM.registrationSelf", pushIdentifier.self().toString());
        editor.putLong("GCM.notified.date", DateTime.now().getMillis());
        editor.apply();
        Log.d(DEBUG_TAG, "updated GCM activated " + pushIdentifier.getIdentifier());
    }

    private boolean checkGooglePlayNotAvailable(boolean notified) {
        // error starts at 0; if the availability call throws, the exception is swallowed and the
        // method falls through to report Play services as unavailable.
        int error = 0;
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            error = googleAPI.isGooglePlayServicesAvailable(this);
            if (error == ConnectionResult.SUCCESS)
                return false;

        } catch (Exception e) {
        }
        // The error notification appears only while the flag read by onHandleIntent is still
        // false.
        if (!notified){
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            googleAPI.showErrorNotification(this, error);
        }
        return true;
    }

    private String getToken(){
        // Any exception from Firebase is caught and ignored, so registration is skipped without a
        // log entry.
        try {
            if (FirebaseInstanceId.getInstance() != null) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        // Null or empty tokens are dropped without posting an event.
                        if (token!=null && token.length() != 0){
                            BusProvider.getInstance().post(new RegisterPushIdentifierEvent(token));
                        }
                    }
                });
            }
        }catch (Exception e){
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service calls startForeground with notification id 1 on the
        // "default" channel, then defers to IntentService, which queues the intent for
        // onHandleIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "default")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Bezig met registreren Parro-notificatie")
                    .setSmallIcon(R.mipmap.ic_launcher_mono)
                    .setAutoCancel(true)
                    .build();
            startForeground(1, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
