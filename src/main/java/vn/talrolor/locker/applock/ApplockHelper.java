/*
 * Stores the set of locked package names in one SQLite table, reached through AppController's
 * database connection. addItemApplock checks containItemApplock before inserting, so each package
 * is held once. deleteApplock removes every row for a package, and getAllItemApplock reads all
 * stored packages back as a list.
 */
package vn.talrolor.locker.applock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;

public class ApplockHelper {
    public static final String TABLE = "applock";
    public static final String KEY_APPLOCK_ID = "id";
    public static final String KEY_APPLOCK_PACKAGE = "package";
    /**
     * The id column is an INTEGER PRIMARY KEY, so SQLite assigns it on insert and only the package
     * column is written.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + KEY_APPLOCK_ID + " INTEGER PRIMARY KEY," + KEY_APPLOCK_PACKAGE
            + " TEXT" + ")";

    /**
     * Returns the new row id, or -1 when the package is already stored; SQLiteDatabase.insert also
     * returns -1 when the insert fails.
     */
    public static int addItemApplock(String appPackage) {
        int id = -1;
        if (!containItemApplock(appPackage)) {
            SQLiteDatabase db = AppController.getInstance().getDBConnect()
                    .getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_APPLOCK_PACKAGE, appPackage);
            long insertId = db.insert(TABLE, null, values);
            return (int) insertId;
        }
        return id;
    }

    public static boolean containItemApplock(String appPackage) {
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE "
                + KEY_APPLOCK_PACKAGE + " = ?";

        SQLiteDatabase db = AppController.getInstance().getDBConnect()
                .getReadableDatabase();
        // String.valueOf turns a null package into the text "null", and that text is what gets
        // matched.
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(appPackage)});

        // This is true when at least one row matches the package.
        boolean check = cursor.moveToFirst();
        cursor.close();
        return check;
    }

    public static ArrayList<String> getAllItemApplock() {
        ArrayList<String> itemList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE;

        SQLiteDatabase db = AppController.getInstance().getDBConnect()
                .getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String appPackage = cursor.getString(cursor
                        .getColumnIndex(KEY_APPLOCK_PACKAGE));
                itemList.add(appPackage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The result is never null; with no rows the list is simply empty.
        return itemList;
    }

    public static void deleteApplock(String appPackage) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect()
                .getWritableDatabase();
        // Deletes every row with this package, so the package is fully removed even if it was
        // stored more than once.
        db.delete(TABLE, KEY_APPLOCK_PACKAGE + " = ?",
                new String[]{String.valueOf(appPackage)});
    }
}
