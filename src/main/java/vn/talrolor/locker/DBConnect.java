/*
 * Opens and versions the app's SQLite database named "locker" at schema version 5. On first open
 * onCreate builds all eleven tables, covering bookmarks, history, locked packages, images, videos,
 * downloads and private SMS, conversations, contacts, call log and notes. When a database with an
 * older stored version is opened, onUpgrade brings its schema forward. DATABASE_NAME is also how
 * AppBackup locates the database file to copy.
 */
package vn.talrolor.locker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConnect extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with their stored
     * version, so a column added in onCreate needs a matching step there; fresh installs run only
     * onCreate.
     */
    private static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "locker";

    public DBConnect(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppTracker.log(this,"onCreate DataBase");
        // Each id INTEGER PRIMARY KEY is an alias for the SQLite rowid, so rows inserted without
        // an id get one assigned.
        String CREATE_BOOKMARKS_TABLE = "CREATE TABLE bookmarks (id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "url TEXT"
                + ")";

        String CREATE_HISTORY_TABLE = "CREATE TABLE history (id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "url TEXT"
                + ")";

        String CREATE_APPLOCK_TABLE = "CREATE TABLE applock (id INTEGER PRIMARY KEY,"
                                                + "package TEXT"
                                                + ")";
        String CREATE_IMAGES_TABLE = "CREATE TABLE images (id INTEGER PRIMARY KEY,"
                                                + "name TEXT,"
                                                + "object TEXT"
                                                + ")";

        // Video size is stored as INTEGER, while the downloads table stores its size as REAL.
        String CREATE_VIDEO_TABLE = "CREATE TABLE video (id INTEGER PRIMARY KEY,"
                                            + "name TEXT,"
                                            + "path TEXT ,"
                                            + "date_modified INTEGER ,"
                                            + "source TEXT ,"
                                            + "url TEXT ,"
                                            + "status INTEGER ,"
                                            + "progress INTEGER ,"
                                            + "duration INTEGER ,"
                                            + "size INTEGER )";
        String CREATE_PRIVATE_SMS_TABLE = "CREATE TABLE privatesms (id INTEGER PRIMARY KEY ,"
                                                + "thread_id INTEGER ,"
                                                + "address TEXT ,"
                                                + "person TEXT ,"
                                                + "date INTEGER ,"
                                                + "read INTEGER ,"
                                                + "status INTEGER ,"
                                                + "type INTEGER ,"
                                                + "body TEXT ,"
                                                + "seen INTEGER )";
        String CREATE_PRIVATE_CVS_TABLE = "CREATE TABLE privateconversation (id INTEGER PRIMARY KEY ,"
                                                + "address TEXT ,"
                                                + "name TEXT ,"
                                                + "contact_id INTEGER )";
        // block already exists here, so fresh version 5 databases never need the upgrade step.
        // This definition has no default, whereas upgraded databases add block with DEFAULT 0, so
        // an insert that omits block stores NULL only on fresh installs.
        String CREATE_PRIVATE_CONTACT_TABLE = "CREATE TABLE privatecontact (id INTEGER PRIMARY KEY ,"
                                                + "contact_id INTEGER ,"
                                                + "display_name TEXT ,"
                                                + "number TEXT ,"
                                                + "block INTEGER ,"
                                                + "photo_thumbnail_uri TEXT ,"
                                                + "photo_uri TEXT )";
        String CREATE_PRIVATE_CALL_TABLE = "CREATE TABLE privatecalllog (id INTEGER PRIMARY KEY ,"
                                                + "number TEXT ,"
                                                + "name TEXT ,"
                                                + "date INTEGER ,"
                                                + "type INTEGER ,"
                                                + "duration INTEGER ,"
                                                + "lookup_uri TEXT )";
        String CREATE_PRIVATE_NOTE_TABLE = "CREATE TABLE privatenote (id INTEGER PRIMARY KEY ,"
                                                + "body TEXT ,"
                                                + "date INTEGER )";
        String CREATE_DOWNLOADS_TABLE = "CREATE TABLE downloads (id INTEGER PRIMARY KEY,"
                                                + "mode INTEGER,"
												+ "name TEXT,"
                                                + "path TEXT,"
                                                + "size REAL,"
                                                + "progress INTEGER,"
                                                + "url TEXT"
                                                + ")";
        // No table references another, so the creation order does not matter.
        db.execSQL(CREATE_BOOKMARKS_TABLE);
        db.execSQL(CREATE_HISTORY_TABLE);
        db.execSQL(CREATE_APPLOCK_TABLE);
        db.execSQL(CREATE_IMAGES_TABLE);
        db.execSQL(CREATE_VIDEO_TABLE);
        db.execSQL(CREATE_PRIVATE_SMS_TABLE);
        db.execSQL(CREATE_PRIVATE_CVS_TABLE);
        db.execSQL(CREATE_PRIVATE_CONTACT_TABLE);
        db.execSQL(CREATE_PRIVATE_CALL_TABLE);
        db.execSQL(CREATE_PRIVATE_NOTE_TABLE);
        db.execSQL(CREATE_DOWNLOADS_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a database at version 4 gets onUpgrade(db, 4, 5) and runs the ALTER once;
        // version 5 databases never reach here. This is the only step, so upgrades from below 5
        // change nothing else in the schema.
        if (oldVersion < 5) {
            String ALTERTABLE = "ALTER TABLE privatecontact ADD COLUMN block INTEGER DEFAULT 0";
            db.execSQL(ALTERTABLE);
        }

    }
}
