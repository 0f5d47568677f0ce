/*
 * Holds the shared download constants, the SQL that creates the downloads table, and two static
 * helpers for external storage permission. The check looks only at read access, while the request
 * asks for read and write together, so a caller can check first and request when the check fails.
 */
package vn.talrolor.locker.browser.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class DownloadHelper {
    public static final String TABLE_DOWNLOAD = "downloads";
    /**
     * Builds one CREATE TABLE statement with the columns id, mode, name, path, size, progress and
     * url, where size is stored as REAL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_DOWNLOAD + " (" +
            "id INTEGER PRIMARY KEY," +
            "mode INTEGER," +
            "name TEXT," +
            "path TEXT," +
            "size REAL," +
            "progress INTEGER," +
            "url TEXT" +
            ")";

    public static final String BLANK_PAGE = "about:blank";
    private static final String KEY_DOWNLOAD_ID = "id";
    private static final String KEY_DOWNLOAD_MODE = "mode";
    private static final String KEY_DOWNLOAD_NAME = "name";
    private static final String KEY_DOWNLOAD_PATH = "path";
    private static final String KEY_DOWNLOAD_SIZE = "size";
    private static final String KEY_DOWNLOAD_PROGRESS = "progress";
    private static final String KEY_DOWNLOAD_URL = "url";

    public static boolean hasReadWritePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be an AppCompatActivity or the cast throws ClassCastException; the answer
     * reaches that activity's permission result callback with request as the request code.
     */
    public static void grantReadWritePermission(Context context, byte request) {
        ActivityCompat.requestPermissions(((AppCompatActivity) context),
                new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                request);
    }
}
