/*
 * Static helpers for the app's "video" SQLite table, all reached through AppController's shared
 * database connection, plus storage-permission helpers. Rows are read into VideoEntry with
 * fromCursor and written from it with toValues, so both must match CREATE_TABLE. The id column is
 * the key for update, delete and single-row lookups. The url and name columns serve the existence
 * checks. Downloaded items are marked by source "download", with status and progress columns
 * alongside.
 */
package vn.talrolor.locker.video;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.video.model.VideoEntry;

public class VideoHelper {

    public static final String TABLE = "video";
    /**
     * The leading space is needed because this is appended straight after the table name.
     */
    public static final String DATE_SORTS = " ORDER BY date_modified DESC";
    /**
     * id is the INTEGER PRIMARY KEY that update, delete and the id lookups match against.
     */
    public static final String CREATE_TABLE = "CREATE TABLE video (id INTEGER PRIMARY KEY,name TEXT,path TEXT ,date_modified INTEGER ,source TEXT ,url TEXT ,status INTEGER ,progress INTEGER ,duration INTEGER ,size INTEGER )";

    /**
     * Returns every row, newest date_modified first. An empty table gives an empty list, never
     * null.
     */
    public static ArrayList<VideoEntry> getAllItemVideo() {
        ArrayList<VideoEntry> itemList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE + DATE_SORTS;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                VideoEntry item = VideoEntry.fromCursor(cursor);
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    /**
     * Same order as getAllItemVideo, but limited to rows whose source equals "download", passed as
     * a bound argument.
     */
    public static ArrayList<VideoEntry> getAllItemVideoDownload() {
        ArrayList<VideoEntry> itemList = new ArrayList<>();
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, "source= ?", new String[]{VideoEntry.SOURCE_DOWNLOAD}, null, null, "date_modified DESC");
        if (cursor.moveToFirst()) {
            do {
                VideoEntry item = VideoEntry.fromCursor(cursor);
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemList;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public static long addItemVideo(VideoEntry item) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        ContentValues values = VideoEntry.toValues(item);
        return db.insert(TABLE, null, values);
    }

    /**
     * Matches on item.id. Returns how many rows changed, which is 0 when no row has that id.
     */
    public static int updateItemVideo(VideoEntry item) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        ContentValues values = VideoEntry.toValues(item);
        // updating row
        return db.update(TABLE, values, "id = ?", new String[]{String.valueOf(item.id)});
    }

    /**
     * True when at least one row has this url. String.valueOf turns a null url into the text
     * "null", so a null argument matches only rows whose url is that literal text.
     */
    public static boolean containItemDownload(String url) {
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE url = ?";
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(url)});
        boolean check = cursor.moveToFirst();
        cursor.close();
        return check;
    }

    /**
     * Any exception during the query is swallowed and reported as false. The cursor is always
     * closed in finally.
     */
    public static boolean containItemDownload(int id) {
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE id = " + id;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor cursor = null;
        boolean check = false;
        try {
            cursor = db.rawQuery(selectQuery, null);
            check = cursor.moveToFirst();
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return check;
    }

    public static void deleteItemVideo(VideoEntry item) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        db.delete(TABLE, "id = ?", new String[]{String.valueOf(item.id)});
    }


    /**
     * Only READ_EXTERNAL_STORAGE is checked, although the request below asks for write access as
     * well.
     */
    public static boolean hasReadWritePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * context must be an AppCompatActivity or the cast throws ClassCastException. The byte
     * requestCode is widened to int and comes back to that activity's permission-result callback.
     */
    public static void grantReadWritePermission(Context context, byte requestCode) {
        ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    /**
     * Returns null when no row has this id. Unlike containItemDownload(int), query exceptions
     * propagate, but the cursor is still closed in finally.
     */
    public static VideoEntry getItemDownloadById(int id) {
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE id = " + id;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        VideoEntry item = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                item = VideoEntry.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }


    /**
     * Exact match on the name column. An exception is logged through AppTracker and reported as
     * false rather than rethrown.
     */
    public static boolean containItemDownloadByVideoName(String videoname) {
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE name = ?";
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor cursor = null;
        boolean check = false;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoname)});
            check = cursor.moveToFirst();
        } catch (Exception ex) {
            AppTracker.log("VideoHelper", Log.getStackTraceString(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return check;
    }


}
