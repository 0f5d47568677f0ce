/*
 * Stores locked images in a SQLite table with one row per image: an auto-assigned id, the private
 * file name, and the original ImageEntry serialized as Gson JSON. Static helpers read every row
 * with the newest id first, insert a row, or delete one by id. Each helper goes through the
 * writable database from AppController. The class also checks for and requests the external
 * storage permission.
 */
package vn.talrolor.locker.image;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.image.model.ImageEntry;
import vn.talrolor.locker.image.model.PrivateImageEntry;

public class ImageHelper {
    public static final String TABLE = "images";

    // Table Columns names
    public static final String KEY_IMAGE_ID = "id";
    public static final String KEY_IMAGE_NAME = "name";
    public static final String KEY_IMAGE_OBJECT= "object";

    /**
     * INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so it is assigned on insert when no
     * value is supplied.
     */
    public static final String CREATE_TABLE =
            // (1) id - (2) name - (3) object
            "CREATE TABLE " + TABLE + " (" +
                    KEY_IMAGE_ID + " INTEGER PRIMARY KEY," +
                    KEY_IMAGE_NAME+ " TEXT," +
                    KEY_IMAGE_OBJECT + " TEXT)";

    /**
     * Rows come back by id descending; a new row gets an id one above the current largest, so the
     * most recently locked image comes first.
     */
    public static ArrayList<PrivateImageEntry> getAllItemImage() {
        ArrayList<PrivateImageEntry> itemList = new ArrayList<PrivateImageEntry>();
        String selectQuery = "SELECT  * FROM " + TABLE + " ORDER BY id DESC";
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst returns false and an empty list is returned.
        if (c.moveToFirst()) {
            do {
                PrivateImageEntry item = new PrivateImageEntry();
                item.id = (c.getInt(c.getColumnIndex(KEY_IMAGE_ID)));
                item.privatename = c.getString(c.getColumnIndex(KEY_IMAGE_NAME));
                String imageobject = c.getString(c.getColumnIndex(KEY_IMAGE_OBJECT));
                // Rebuilds the original ImageEntry from the JSON that addItemImage stored.
                item.image = new Gson().fromJson(imageobject, ImageEntry.class);
                itemList.add(item);
            } while (c.moveToNext());
        }
        c.close();

        return itemList;
    }

    /**
     * Returns the new row id cast to int; SQLiteDatabase.insert returns -1 when the insert fails.
     * The id is not written back into item.
     */
    public static int addItemImage(PrivateImageEntry item) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_IMAGE_NAME, item.privatename);
        values.put(KEY_IMAGE_OBJECT, new Gson().toJson(item.image));
        // No id is put in values, so SQLite assigns one.
        long index = db.insert(TABLE, null, values);
        return (int) index;
    }

    /**
     * Matches on item.id, so the item must carry the row id, as the items from getAllItemImage do.
     * If no row has that id, nothing is deleted.
     */
    public static void deleteItemImage(PrivateImageEntry item) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        db.delete(TABLE,KEY_IMAGE_ID + " = ?",
                new String[] {String.valueOf(item.id)});
    }

    /**
     * check whether READ external storage permission is granted
     */
    public static boolean hasReadWritePermission(Context context) {
        // Checks only READ_EXTERNAL_STORAGE, even though the request also asks for write access.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * context must be an AppCompatActivity or the cast throws; the result is delivered to that
     * activity with requestCode, and the byte is widened to int.
     */
    public static void grantReadWritePermission(Context context, byte requestCode) {
        ActivityCompat.requestPermissions((AppCompatActivity)context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }
}
