/*
 * Reports whether the app currently holds one runtime permission by comparing ContextCompat's
 * check result with PERMISSION_GRANTED.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    public static boolean checkPermissions(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
