/*
 * Adds only a full-screen window to LoginActivity; routing and the login result are inherited.
 */
package nl.brabezo.geon.parrocomlib.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Full-screen host of the splash screen shown on an account switch ({@link
 * nl.brabezo.geon.parrocomlib.router.SplashScreenRouter}). That router can also show the login
 * screens and finish with a login result, so this is a {@link LoginActivity}.
 */
public class FullscreenActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so the window is already full screen when the
        // base class inflates its layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
