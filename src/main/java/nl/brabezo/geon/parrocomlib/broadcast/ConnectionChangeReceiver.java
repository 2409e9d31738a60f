/*
 * Tracks connectivity for a broadcast receiver. The state is read once at construction and again
 * on every broadcast received. Subclasses react through the onNetwork and onNoNetwork hooks, and a
 * short toast is shown before the offline hook runs.
 */
package nl.brabezo.geon.parrocomlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;

import nl.brabezo.geon.parrocomlib.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private boolean isConnected = false;

    public ConnectionChangeReceiver(Context context) {
        isConnected = isConnected(context);
    }

    boolean isConnected() {
        return isConnected;
    }

    /**
     * Counts as connected only when the connectivity service exists and its active network reports
     * connected. A missing service or no active network both give false.
     */
    public static boolean isConnected(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
            }
        }

        return connected;
    }

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        // The field is refreshed before dispatch, so the hooks see the current state through
        // isConnected().
        isConnected = isConnected(context);

        if (isConnected()) {
            onNetwork();
        } else {
            // The toast comes before onNoNetwork, so overriding that hook does not remove the
            // message.
            showFeedback(context);
            onNoNetwork();
        }
    }

    void showFeedback(@NonNull Context context) {
        Toast.makeText(context, R.string.message_no_internet, Toast.LENGTH_SHORT).show();
    }

    protected void onNetwork() {
    }

    protected void onNoNetwork() {
    }
}
