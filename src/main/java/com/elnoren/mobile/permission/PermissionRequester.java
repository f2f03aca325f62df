/*
 * Both public request methods lead into one private method. It reports an existing grant at once;
 * otherwise it shows an OK/Cancel dialog with the rationale. OK starts the system request, which
 * goes to the fragment when one is given and to the activity otherwise. The overlay permission
 * goes through its settings page instead. Only an immediate grant or Cancel reach the callback.
 * The system's later answer arrives in the caller's onRequestPermissionsResult or onActivityResult
 * under requestCode.
 */
package com.elnoren.mobile.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for one permission. A granted permission is reported at once; otherwise the rationale is
 * shown and, on consent, the system is asked (the overlay permission through its settings page),
 * the answer coming back to the activity (or fragment) under requestCode. Declining reports a denial.
 */
public class PermissionRequester {

    /**
     * No instances; every method is static.
     */
    private PermissionRequester() {
    }

    public static void request(final Activity activity, final String permission, String rationale,
                               final int requestCode, final PermissionCallback callback) {
        request(activity, null, permission, rationale, requestCode, callback);
    }

    /** The same from a fragment: the answer comes back to the fragment. */
    public static void request(Fragment fragment, String permission, String rationale,
                               int requestCode, PermissionCallback callback) {
        // requireActivity throws when the fragment is not attached, so call this only while the
        // fragment is attached.
        request(fragment.requireActivity(), fragment, permission, rationale, requestCode, callback);
    }

    private static void request(final Activity activity, final Fragment fragment, final String permission,
                                String rationale, final int requestCode, final PermissionCallback callback) {
        if (isGranted(activity, permission)) {
            callback.onGranted(permission);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The overlay permission cannot be granted through the runtime permission
                    // dialog. The user turns it on in this package's overlay settings page, and
                    // the result returns through onActivityResult.
                    if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else if (fragment != null) {
                        // The fragment's own request sends the result to the fragment's
                        // onRequestPermissionsResult, not the activity's.
                        fragment.requestPermissions(new String[]{permission}, requestCode);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onDenied(permission))
                .show();
    }

    private static boolean isGranted(Activity activity, String permission) {
        // The overlay permission is checked with canDrawOverlays rather than checkSelfPermission,
        // to match how it is requested above.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(activity);
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface PermissionCallback {
        void onGranted(String permission);

        void onDenied(String permission);
    }
}
