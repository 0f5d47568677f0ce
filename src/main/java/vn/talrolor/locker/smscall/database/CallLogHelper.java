/*
 * Moves call log entries between the system call log provider and the private SQLite table
 * "privatecalllog". Public reads query CALL_LOG_URI, while private reads and writes use
 * AppController's database connection. Number lookups first narrow the query with
 * DatabaseUtils.formatSearchPhone, then keep only rows that PhoneNumberUtils.compare matches.
 * syncCallLog joins both sides: for each private contact it copies matching public entries into
 * the private table and removes them from the system log. The class also has helpers that check
 * and request the call log permission.
 */
package vn.talrolor.locker.smscall.database;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;

public class CallLogHelper {
	public static final String TABLE = "privatecalllog";

	public static final String INDEX = "id";
	public static final String NUMBER = "number";
	public static final String NAME = "name";
	public static final String DATE = "date";
	public static final String TYPE = "type";
	public static final String DURATION = "duration";
	public static final String LOOKUP_URI = "lookup_uri";
	public static final String ID_PUBLIC = "_id";
	
	public static final String COMMA = ",";
	
	/**
	 * The id column is INTEGER PRIMARY KEY, so SQLite assigns it on insert; that is why
	 * addPrivateCallLog does not put an id.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
			+ INDEX + " INTEGER PRIMARY KEY "
			+ COMMA
			+ NUMBER + " TEXT "
			+ COMMA
			+ NAME + " TEXT "
			+ COMMA
			+ DATE + " INTEGER "
			+ COMMA
			+ TYPE + " INTEGER "
			+ COMMA + DURATION + " INTEGER " + COMMA + LOOKUP_URI + " TEXT )";
	
	public static void debugCallLog(Context context) {
		Uri calllog_uri = Uri.parse(CALL_LOG_URI);
		if (ActivityCompat.checkSelfPermission(context,
				android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

            Cursor cursor = context.getContentResolver().query(calllog_uri, null,null,null,null);
            if (cursor.moveToFirst()) {
            	while(cursor.moveToNext()) {
            	}
            }
            cursor.close();
        }
	}
	
	public static final String CALL_LOG_URI = "content://call_log/calls";
	/**
	 * Returns matching entries newest first. On any exception it returns whatever was collected so
	 * far, never null. If the query returns null, moveToFirst throws, and the result is an empty
	 * list.
	 */
	public static ArrayList<CallLogDetail> getAllPublicCallLogByNumber(
			ContentResolver cr, String address) {
		ArrayList<CallLogDetail> list = new ArrayList<CallLogDetail>();

		Uri uri = Uri.parse(CALL_LOG_URI);
		String[] projection = null;
		String selection = DatabaseUtils.formatSearchPhone(NUMBER, address);
		String[] selectionArgs = null;
		String sortOrder = DATE + " DESC";
		Cursor cursor = null;
		
		try {
            cursor = cr.query(uri, projection, selection, selectionArgs,
            		sortOrder);
			if (cursor.moveToFirst()) {
				// Column indexes are looked up once, after the first move, and reused for every
				// row. The public row's id comes from the provider's "_id" column.
				int COLUMN_IDPUBLIC = cursor.getColumnIndex(ID_PUBLIC);
				int COLUMN_NUMBER = cursor.getColumnIndex(NUMBER);
				int COLUMN_NAME = cursor.getColumnIndex(NAME);
				int COLUMN_DATE = cursor.getColumnIndex(DATE);
				int COLUMN_TYPE = cursor.getColumnIndex(TYPE);
				int COLUMN_DURATION = cursor.getColumnIndex(DURATION);
				int COLUMN_CONTACT_URI = cursor.getColumnIndex(LOOKUP_URI);

				do {
					// A second, per-row check, because the SQL filter alone may let through
					// numbers that compare does not consider equal.
					if (PhoneNumberUtils.compare(address,
							cursor.getString(COLUMN_NUMBER))) {
						CallLogDetail item = new CallLogDetail();

						item.id = cursor.getInt(COLUMN_IDPUBLIC);
						item.number = cursor.getString(COLUMN_NUMBER);
						item.name = cursor.getString(COLUMN_NAME);
						item.date = cursor.getLong(COLUMN_DATE);
						item.type = cursor.getInt(COLUMN_TYPE);
						item.duration = cursor.getInt(COLUMN_DURATION);
						item.lookup_uri = cursor.getString(COLUMN_CONTACT_URI);

						list.add(item);
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			// The finally block still runs after this return, so the cursor is closed on the error
			// path too.
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	/**
	 * Deletes by the provider's _id and returns the number of rows removed. It returns 0 both when
	 * nothing matched and when the delete threw, and syncCallLog treats 0 as a failed move.
	 */
	public static int deletePublicCallLog(ContentResolver cr, CallLogDetail calllog) {
		int result = 0;
		try {
			result = cr.delete(
					Uri.parse(CALL_LOG_URI),
					ID_PUBLIC + "=?",
					new String[] { String.valueOf(calllog.id) }
			);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * The name stored comes from the private contact with this number, not from the call log
	 * entry, and the lookup result is used directly. Callers must pass a number that belongs to a
	 * private contact, as syncCallLog does. Returns the new row id, or -1 if SQLiteDatabase.insert
	 * fails.
	 */
	public static long addPrivateCallLog(CallLogDetail calllog) {
		ContactDetail contact = ContactHelper.getPrivateContactFromAddress(calllog.number);
		
		SQLiteDatabase db = AppController.getInstance()
				.getDBConnect().getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CallLogHelper.NUMBER, calllog.number);
		values.put(CallLogHelper.DATE, calllog.date);
		values.put(CallLogHelper.NAME, contact.display_name);
		values.put(CallLogHelper.TYPE, calllog.type);
		values.put(CallLogHelper.DURATION, calllog.duration);
		values.put(CallLogHelper.LOOKUP_URI, calllog.lookup_uri);

		return db.insert(TABLE, null, values);
	}
	
	public static int deletePrivateCallLog(CallLogDetail calllog) {
		SQLiteDatabase db = AppController.getInstance().getDBConnect()
				.getWritableDatabase();

		return db.delete(TABLE,
				INDEX + " = ?",
                new String[] { String.valueOf(calllog.id) });
	}

	/**
	 * Reverse of addPrivateCallLog: it writes into the system log, with the name taken from public
	 * contacts, and lets the provider assign _id. Returns the new row's Uri.
	 */
	public static Uri addToPublicCallLog(Context context, CallLogDetail calllog) {
		String name = getPublicNameByAddress(context.getContentResolver(), calllog.number);
		
		ContentValues values = new ContentValues();
        values.put(CallLogHelper.NUMBER, calllog.number);
        values.put(CallLogHelper.DATE, calllog.date);
        values.put(CallLogHelper.NAME, name);
        values.put(CallLogHelper.TYPE, calllog.type);
        values.put(CallLogHelper.DURATION, calllog.duration);
        values.put(CallLogHelper.LOOKUP_URI, calllog.lookup_uri);
        return context.getContentResolver().insert(Uri.parse(CALL_LOG_URI), values);
	}
	
	/**
	 * Newest first.
	 */
	public static ArrayList<CallLogDetail> getAllPrivateCallLog() {
		// Reads the whole private table without a number filter.
		ArrayList<CallLogDetail> listPrivate = new ArrayList<CallLogDetail>();
		
		SQLiteDatabase db = AppController.getInstance().getDBConnect()
				.getReadableDatabase();

		Cursor cursor = db.query(TABLE,
				null, null, null, null, null, DATE + " DESC");
		
		if (cursor.moveToFirst()) {
			int COLUMN_ID = cursor.getColumnIndex(INDEX);
			int COLUMN_NUMBER = cursor.getColumnIndex(NUMBER);
			int COLUMN_NAME = cursor.getColumnIndex(NAME);
			int COLUMN_DATE = cursor.getColumnIndex(DATE);
			int COLUMN_TYPE = cursor.getColumnIndex(TYPE);
			int COLUMN_DURATION = cursor.getColumnIndex(DURATION);
			int COLUMN_LOOKUP_URI = cursor.getColumnIndex(LOOKUP_URI);

			do {
				CallLogDetail item = new CallLogDetail();

				item.id = cursor.getInt(COLUMN_ID);
				item.number = cursor.getString(COLUMN_NUMBER);
				item.name = cursor.getString(COLUMN_NAME);
				item.date = cursor.getLong(COLUMN_DATE);
				item.type = cursor.getInt(COLUMN_TYPE);
				item.duration = cursor.getInt(COLUMN_DURATION);
				item.lookup_uri = cursor.getString(COLUMN_LOOKUP_URI);

				listPrivate.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return listPrivate;
	}
	
	/**
	 * Same two-step number match as the public query, but on the private table, with ids read from
	 * its "id" column.
	 */
	public static ArrayList<CallLogDetail> getAllPrivateCallLogByNumber(String address) {
		ArrayList<CallLogDetail> list = new ArrayList<CallLogDetail>();

		SQLiteDatabase db = AppController.getInstance().getDBConnect()
				.getReadableDatabase();

		Cursor cursor = db.query(TABLE, null, DatabaseUtils.formatSearchPhone(NUMBER, address), null, null, null,
				DATE + " DESC");
		
		if (cursor.moveToFirst()) {
			int COLUMN_ID = cursor.getColumnIndex(INDEX);
			int COLUMN_NUMBER = cursor.getColumnIndex(NUMBER);
			int COLUMN_NAME = cursor.getColumnIndex(NAME);
			int COLUMN_DATE = cursor.getColumnIndex(DATE);
			int COLUMN_TYPE = cursor.getColumnIndex(TYPE);
			int COLUMN_DURATION = cursor.getColumnIndex(DURATION);
			int COLUMN_LOOKUP_URI = cursor.getColumnIndex(LOOKUP_URI);

			do {
				if (PhoneNumberUtils.compare(address, cursor.getString(COLUMN_NUMBER))) {
					CallLogDetail item = new CallLogDetail();
	
					item.id = cursor.getInt(COLUMN_ID);
					item.number = cursor.getString(COLUMN_NUMBER);
					item.name = cursor.getString(COLUMN_NAME);
					item.date = cursor.getLong(COLUMN_DATE);
					item.type = cursor.getInt(COLUMN_TYPE);
					item.duration = cursor.getInt(COLUMN_DURATION);
					item.lookup_uri = cursor.getString(COLUMN_LOOKUP_URI);
	
					list.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return list;
	}
	
	public static CallLogDetail getLastCallLog(ContentResolver cr) {
		// "LIMIT 1" is appended to the sort order so the provider returns only the newest row.
		String orderby = DATE + " DESC LIMIT 1";
		
		Cursor cursor = null;
		CallLogDetail item;
		
		try {
			cursor = cr.query(
					Uri.parse(CALL_LOG_URI), //Calls table URI
					null, //all columns
					null,
					null,
					orderby
			);
			
			// Uses the platform's android.database.DatabaseUtils, fully qualified because this
			// package has its own DatabaseUtils class.
			Log.v("XMOB", "Dump last CallLog : " + android.database.DatabaseUtils.dumpCursorToString(cursor));

			if (cursor.moveToFirst()) {
				int COLUMN_ID = cursor.getColumnIndex(ID_PUBLIC);
				int COLUMN_NUMBER = cursor.getColumnIndex(NUMBER);
				int COLUMN_NAME = cursor.getColumnIndex(NAME);
				int COLUMN_DATE = cursor.getColumnIndex(DATE);
				int COLUMN_TYPE = cursor.getColumnIndex(TYPE);
				int COLUMN_DURATION = cursor.getColumnIndex(DURATION);
				int COLUMN_LOOKUP_URI = cursor.getColumnIndex(LOOKUP_URI);
	
				item = new CallLogDetail();
				item.id = cursor.getInt(COLUMN_ID);
				item.number = cursor.getString(COLUMN_NUMBER);
				item.name = cursor.getString(COLUMN_NAME);
				item.date = cursor.getLong(COLUMN_DATE);
				item.type = cursor.getInt(COLUMN_TYPE);
				item.duration = cursor.getInt(COLUMN_DURATION);
				item.lookup_uri = cursor.getString(COLUMN_LOOKUP_URI);
				
			} else {
				item = null;
			}
		} catch (Exception e) {
			// Returns null on any exception, the same as for an empty log.
			item = null;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		
		return item;
	}
	
	/**
	 * Delegates to ContactHelper, so names follow the contact lookups used elsewhere.
	 */
	public static String getPublicNameByAddress(ContentResolver cr, String address) {
		return ContactHelper.getPublicContactNameByAddress(cr, address);
	}
	
	public static String getPrivateNameByAddress(String address) {
		return ContactHelper.getPrivateContactNameByAddress(address);
	}
	
	/**
	 * Each public row is copied to the private table first and deleted only once the copy is in;
	 * when the delete fails, the copy is taken back, so the entry stays in one log.
	 */
	public static void syncCallLog(ContentResolver cr) {

		// Only numbers of private contacts are moved; entries for any other number stay in the
		// system log.
		ArrayList<ContactDetail> listContact = ContactHelper.getAllPrivateContacts();
		
		for (ContactDetail contact : listContact) {
			ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPublicCallLogByNumber(cr, contact.number);
			
			for (CallLogDetail calllog : listCallLog) {
				long id = CallLogHelper.addPrivateCallLog(calllog);
				
				// An id of -1 means the insert failed, so the public row is not touched. Example:
				// a public row with _id 57 is copied as private id 12; if the delete returns 0,
				// calllog.id becomes 12 and private row 12 is removed, not row 57.
				if (id >= 0 && CallLogHelper.deletePublicCallLog(cr, calllog) == 0) {
					calllog.id = (int) id;
					CallLogHelper.deletePrivateCallLog(calllog);
				}
			}
			
		}
		
	}
	
	/**
	 * Sets the contact's current display_name on every private entry for its number, one update
	 * per row by id.
	 */
	public static void updateContactDetail(ContactDetail contact) {
		ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPrivateCallLogByNumber(contact.number);
		
		for (CallLogDetail calllog : listCallLog) {
			updateCallLogDetail(calllog,contact);
		}
	}
	
	public static void updateCallLogDetail(CallLogDetail calllog, ContactDetail contact) {
		ContentValues values = new ContentValues();
        values.put(CallLogHelper.NAME, contact.display_name);

		SQLiteDatabase db = AppController.getInstance()
				.getDBConnect().getWritableDatabase();

		db.update(TABLE,
				values,
				INDEX + "= ?",
				new String[] { String.valueOf(calllog.id) });
	}

	/**
	 * Checks only READ_CALL_LOG, although grantCallLogPermission also asks for WRITE_CALL_LOG.
	 */
	public static boolean hasCallLogPermission(Context context){
		int permissionCheck = ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CALL_LOG);

		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	public static void grantCallLogPermission(Context context, int permissionCode){
		// The context must be an AppCompatActivity or this cast throws. The answer reaches that
		// activity's permission callback with permissionCode.
		ActivityCompat.requestPermissions((AppCompatActivity)context,
				new String[]{Manifest.permission.WRITE_CALL_LOG,
						Manifest.permission.READ_CALL_LOG},
				permissionCode);

	}

}
