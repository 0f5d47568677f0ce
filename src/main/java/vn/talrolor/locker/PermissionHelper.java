/*
 * Checks and requests Android runtime permissions for SMS and external storage. Checks compare
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED. Requests show the system dialog, and
 * the outcome reaches the activity's permission result callback later with the request code.
 */
package vn.talrolor.locker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionHelper {

    public static boolean hasSMSPermission(Context context) {
        int hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_SMS);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * context must be an AppCompatActivity or the cast throws; the request also asks for
     * READ_CONTACTS and uses request code 10.
     */
    public static void grantSMSPermission(Context context) {
        ActivityCompat.requestPermissions((AppCompatActivity)context,
                new String[]{
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.READ_SMS
                }, 10);
    }

    /**
     * The byte code is widened to the int request code, so callers can tell the replies apart.
     */
    public static void grantReadWritePermission(Context context, byte code) {
        ActivityCompat.requestPermissions((AppCompatActivity)context, new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }
    public static boolean hasWritePermission(Context context) {
        int hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean hasReadPermission(Context context) {
        int hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

}
