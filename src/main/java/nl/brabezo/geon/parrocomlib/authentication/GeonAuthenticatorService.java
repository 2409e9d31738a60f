/*
 * Bound service through which the system reaches the authenticator: each bind creates a new
 * GeonAccountAuthenticator and returns its binder.
 */
package nl.brabezo.geon.parrocomlib.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GeonAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        GeonAccountAuthenticator authenticator = new GeonAccountAuthenticator(this);
        return authenticator.getIBinder();
    }

}
