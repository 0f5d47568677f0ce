/*
 * Keeps a private contact table in the app's own SQLite database and moves a contact's SMS and
 * call history between the system providers and that private storage. Public-side methods read the
 * system Contacts provider through a ContentResolver, while private-side methods use the database
 * from AppController's shared connection. Adding a contact inserts its row, creates a private
 * conversation if none exists, then copies each public message and call log for the number into
 * private storage and deletes the public copy; the two reverse paths either discard those records
 * or write them back first. Number lookups narrow rows with a selection built by
 * DatabaseUtils.formatSearchPhone, then confirm each candidate with PhoneNumberUtils.compare. It
 * also starts the dialer and the compose-SMS screen for a number.
 */
package vn.talrolor.locker.smscall.database;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.ComposeSmsActivity;

/**
 * Every member is static and the class holds no state of its own; each database method fetches the
 * connection from AppController at call time.
 */
public class ContactHelper {

    /**
     * Name of the private contact table used by every SQLite query and write in this class.
     */
    public static final String TABLE = "privatecontact";

    /**
     * Row key of the private table, stored in ContactDetail.id; it differs from contact_id, which
     * carries the system contact id copied at insert time.
     */
    public static final String ID = "id";
    public static final String CONTACT_ID = "contact_id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String NUMBER = "number";
    /**
     * Compared with ContactDetail.CONTACT_STATUS_BLOCK by containPrivateBlockContact and returned
     * as is by fetchBlockStatusContact.
     */
    public static final String BLOCK = "block";
    public static final String PHOTO_THUMBNAIL_URI = "photo_thumbnail_uri";
    public static final String PHOTO_URI = "photo_uri";

    public static final String COMMA = ",";

    /**
     * The COMMA constant separates the column definitions; id is INTEGER PRIMARY KEY, so SQLite
     * assigns it on insert when no value is given.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" +
            ID + " INTEGER PRIMARY KEY " + COMMA +
            CONTACT_ID + " INTEGER " + COMMA +
            DISPLAY_NAME + " TEXT " + COMMA +
            NUMBER + " TEXT " + COMMA +
            BLOCK + " INTEGER " + COMMA +
            PHOTO_THUMBNAIL_URI + " TEXT " + COMMA +
            PHOTO_URI + " TEXT " +
            ")";

    /**
     * Adds the block column with default 0 to a table that lacks it; existing rows then read 0.
     * SQLite rejects it on a table built from CREATE_TABLE, which already has the column.
     */
    public static final String ALTER_TABLE_BLOCK = "ALTER TABLE " + TABLE + " ADD COLUMN " +
            BLOCK + " INTEGER DEFAULT 0";

    /**
     * Columns requested from the system Phone data table by getAllPublicContacts; each
     * ContactDetail field read there must appear in this list.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

    /**
     * GET ALL CONTACT
     */

    public static ArrayList<ContactDetail> getAllPublicContacts(ContentResolver contentResolver) {
        // Builds one ContactDetail per phone row, not per contact, so a contact with two numbers
        // appears twice; rows come sorted by display name with locale-aware collation.
        ArrayList<ContactDetail> listContact = new ArrayList<>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor phones = null;
        try {
            // Any exception here, including a null cursor reaching moveToFirst, is caught silently
            // and whatever list was gathered so far is returned.
            phones = contentResolver.query(uri, PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (phones.moveToFirst()) {
                // Column indices are resolved once before the loop rather than on every row.
                final int COLUMN_ID = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                final int COLUMN_CONTACT_ID = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                final int COLUMN_DISPLAY_NAME = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int COLUMN_NUMBER = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int COLUMN_PHOTO_URI = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
                final int COLUMN_PHOTO_THUMBNAIL_URI = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                do {
                    ContactDetail contactDetail = new ContactDetail();
                    // _id receives the phone data row id, distinct from id, which this class
                    // reserves for the private table's key.
                    contactDetail._id = phones.getInt(COLUMN_ID);
                    contactDetail.contact_id = phones.getInt(COLUMN_CONTACT_ID);
                    contactDetail.display_name = phones.getString(COLUMN_DISPLAY_NAME);
                    contactDetail.number = phones.getString(COLUMN_NUMBER);
                    contactDetail.photo_uri = phones.getString(COLUMN_PHOTO_URI);
                    contactDetail.photo_thumbnail_uri = phones.getString(COLUMN_PHOTO_THUMBNAIL_URI);
                    // Dumps the whole current row to the verbose log for each contact read.
                    Log.v("XMOB", android.database.DatabaseUtils.dumpCurrentRowToString(phones));
                    listContact.add(contactDetail);
                } while (phones.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (phones != null) {
                phones.close();
            }
        }
        return listContact;
    }

    /**
     * PRIVATE CONTACT HANDLE
     */

    public static long addContactToPrivate(Context context, ContactDetail contact) {
        // A number already in the private table stops the method: a toast is shown, private
        // messages are resynced, and -1 is returned with nothing inserted.
        if (containPrivateContact(contact.number)) {
            Toast.makeText(context, R.string.contact_exist_in_private, Toast.LENGTH_SHORT).show();
            SMSHelper.syncPrivateMessage(context.getContentResolver());
            return -1;
        }

        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(CONTACT_ID, contact.contact_id);
        values.put(DISPLAY_NAME, contact.display_name);
        values.put(NUMBER, contact.number);
        values.put(PHOTO_THUMBNAIL_URI, contact.photo_thumbnail_uri);
        values.put(PHOTO_URI, contact.photo_uri);

        // The block column is not written here; insert returns the new row id, or -1 if SQLite
        // reports an error.
        final long id = db.insert(TABLE, null, values);
        // A negative result is taken to mean no private conversation exists for the number, so one
        // is created from the contact before its messages are moved.
        final int contain = ConversationHelper.containAddress(contact.number);
        if (contain < 0) {
            ConversationHelper.addConversation(contact);
        }

        // Each public message is copied into private storage before being deleted from the
        // provider, so a message is not removed without a private copy having been attempted.
        final ArrayList<SmsDetail> listSms = SMSHelper.getAllPublicMessageByAddress(context.getContentResolver(), contact.number);
        for (SmsDetail sms : listSms) {
            SMSHelper.addMessageToPrivate(sms);
            SMSHelper.deletePublicMessage(context.getContentResolver(), sms);
        }

        // Call logs follow the same copy-then-delete order as the messages above.
        final ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPublicCallLogByNumber(context.getContentResolver(), contact.number);
        for (CallLogDetail calllog : listCallLog) {
            CallLogHelper.addPrivateCallLog(calllog);
            CallLogHelper.deletePublicCallLog(context.getContentResolver(), calllog);
        }


        // Returns the id from the earlier insert; the message and call-log moves do not affect it.
        return id;
    }

    /**
     * Deletes by contact.id, the private row key, so the ContactDetail must come from the private
     * table (for example getAllPrivateContacts or getPrivateContactById). Conversation, messages
     * and call logs for the number are then deleted from private storage without being restored to
     * the public providers.
     */
    public static void removeContactFromPrivate(ContactDetail contact) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        db.delete(TABLE, ID + " = ?",
                new String[]{String.valueOf(contact.id)});

        // Everything after the row delete is matched by number, so it runs even when no row had
        // that id.
        ConversationHelper.deleteConversationByAddress(contact.number);

        final ArrayList<SmsDetail> listSms = SMSHelper.getAllPrivateMessageByAddress(contact.number);
        for (SmsDetail sms : listSms) {
            SMSHelper.deletePrivateMessage(sms);
        }

        final ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPrivateCallLogByNumber(contact.number);
        for (CallLogDetail calllog : listCallLog) {
            CallLogHelper.deletePrivateCallLog(calllog);
        }
    }

    /**
     * Reverse of addContactToPrivate: each private message and call log is written back to the
     * public provider before its private copy is deleted, and the contact row is removed last. Any
     * exception is swallowed, so a failure partway leaves the remaining records and the row in
     * private storage.
     */
    public static void publicContactFromPrivate(Context context, ContactDetail contact) {
        try {
            ConversationHelper.deleteConversationByAddress(contact.number);

            final ArrayList<SmsDetail> listSms = SMSHelper.getAllPrivateMessageByAddress(contact.number);
            for (SmsDetail sms : listSms) {
                // Writing to the public provider first means a message is never deleted from
                // private storage before its public copy has been attempted.
                SMSHelper.addMessageToPublic(context.getContentResolver(), sms);
                SMSHelper.deletePrivateMessage(sms);
            }
            final ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPrivateCallLogByNumber(contact.number);
            for (CallLogDetail calllog : listCallLog) {
                CallLogHelper.addToPublicCallLog(context, calllog);
                CallLogHelper.deletePrivateCallLog(calllog);
            }

            // The row is removed only after all records have moved, keeping the contact listed as
            // private if an earlier step throws.
            SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
            db.delete(TABLE, ID + " = ?",
                    new String[]{String.valueOf(contact.id)});
        } catch (Exception e) {
        }
    }

    /**
     * The formatSearchPhone selection only narrows the rows; each candidate is then confirmed with
     * PhoneNumberUtils.compare, and the first match returns true. The cursor is closed on both
     * exit paths.
     */
    public static boolean containPrivateContact(String number) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        final String[] SELECTION = {ID, NUMBER};
        final Cursor phones = db.query(TABLE, SELECTION, DatabaseUtils.formatSearchPhone(NUMBER, number), null, null, null, null);
        if (phones.moveToFirst()) {
            final int COLUMN_NUMBER = phones.getColumnIndex(ContactHelper.NUMBER);
            do {
                if (PhoneNumberUtils.compare(number, phones.getString(COLUMN_NUMBER))) {
                    phones.close();
                    return true;
                }
            } while (phones.moveToNext());
        }
        phones.close();
        return false;
    }

    /**
     * Same two-stage match as containPrivateContact, but a matching number only counts when its
     * block value equals CONTACT_STATUS_BLOCK; an unblocked match keeps the scan going over later
     * rows.
     */
    public static boolean containPrivateBlockContact(String number) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        final String[] SELECTION = {ID, NUMBER, BLOCK};
        final Cursor phones = db.query(TABLE, SELECTION, DatabaseUtils.formatSearchPhone(NUMBER, number), null, null, null, null);
        if (phones.moveToFirst()) {
            final int COLUMN_NUMBER = phones.getColumnIndex(ContactHelper.NUMBER);
            final int COLUMN_BLOCK = phones.getColumnIndex(ContactHelper.BLOCK);
            do {
                if (PhoneNumberUtils.compare(number, phones.getString(COLUMN_NUMBER))
                        && phones.getInt(COLUMN_BLOCK) == ContactDetail.CONTACT_STATUS_BLOCK) {
                    phones.close();
                    return true;
                }
            } while (phones.moveToNext());
        }
        phones.close();
        return false;
    }

    /**
     * Reads every private row with no ORDER BY, so order is whatever SQLite returns; an empty
     * table gives an empty list. Each entry carries id and block, unlike the public readers.
     */
    public static ArrayList<ContactDetail> getAllPrivateContacts() {
        String selectQuery = "SELECT  * FROM " + TABLE;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor phones = db.rawQuery(selectQuery, null);
        ArrayList<ContactDetail> listPrivateContacts = new ArrayList<>();
        if (phones.moveToFirst()) {

            final int COLUMN_ID = phones.getColumnIndex(ContactHelper.ID);
            final int COLUMN_CONTACT_ID = phones.getColumnIndex(ContactHelper.CONTACT_ID);
            final int COLUMN_DISPLAY_NAME = phones.getColumnIndex(ContactHelper.DISPLAY_NAME);
            final int COLUMN_BLOCK = phones.getColumnIndex(ContactHelper.BLOCK);
            final int COLUMN_NUMBER = phones.getColumnIndex(ContactHelper.NUMBER);
            final int COLUMN_PHOTO_THUMBNAIL_URI = phones.getColumnIndex(ContactHelper.PHOTO_THUMBNAIL_URI);
            final int COLUMN_PHOTO_URI = phones.getColumnIndex(ContactHelper.PHOTO_URI);
            do {
                ContactDetail contactDetail = new ContactDetail();
                contactDetail.id = phones.getInt(COLUMN_ID);
                contactDetail.contact_id = phones.getInt(COLUMN_CONTACT_ID);
                contactDetail.display_name = phones.getString(COLUMN_DISPLAY_NAME);
                contactDetail.number = phones.getString(COLUMN_NUMBER);
                contactDetail.block = phones.getInt(COLUMN_BLOCK);
                contactDetail.photo_thumbnail_uri = phones.getString(COLUMN_PHOTO_THUMBNAIL_URI);
                contactDetail.photo_uri = phones.getString(COLUMN_PHOTO_URI);

                listPrivateContacts.add(contactDetail);
            } while (phones.moveToNext());
        }
        phones.close();
        return listPrivateContacts;
    }

    /**
     * The name comes from the private conversation records in ConversationHelper, not from this
     * table.
     */
    public static String getPrivateContactNameByAddress(String address) {
        return ConversationHelper.getPrivateSenderNameFromAddress(address);
    }

    /**
     * Looks the number up through PhoneLookup's filter URI with the number URI-encoded and reads
     * only the first matching row. With no match, both display_name and number become the input;
     * with a null or empty input a blank ContactDetail is returned.
     */
    public static ContactDetail getPublicContactFromAddress(ContentResolver contentResolver, String number) {
        ContactDetail contact = new ContactDetail();
        if (number != null && !number.isEmpty()) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor contactLookup = contentResolver.query(uri, null, null, null, null);
            try {
                if (contactLookup != null && contactLookup.getCount() > 0) {
                    // On a fresh cursor moveToNext lands on the first row, so only that row is
                    // read.
                    contactLookup.moveToNext();
                    final int COLUMN_ID = contactLookup.getColumnIndex(ContactsContract.PhoneLookup._ID);
                    final int COLUMN_NAME = contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    final int COLUMN_NUMBER = contactLookup.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
                    // Photo columns are looked up by the Phone column names on the PhoneLookup
                    // cursor.
                    final int COLUMN_PHOTO_THUMBNAIL_URI = contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                    final int COLUMN_PHOTO_URI = contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                    contact._id = contactLookup.getInt(COLUMN_ID);
                    contact.display_name = contactLookup.getString(COLUMN_NAME);
                    contact.number = contactLookup.getString(COLUMN_NUMBER);
                    contact.photo_uri = contactLookup.getString(COLUMN_PHOTO_URI);
                    contact.photo_thumbnail_uri = contactLookup.getString(COLUMN_PHOTO_THUMBNAIL_URI);

                } else {
                    contact.display_name = number;
                    contact.number = number;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (contactLookup != null) {
                    contactLookup.close();
                }
            }
        }

        return contact;
    }

    /**
     * Queries whatever content URI the string parses to and reads only the first row's id, name
     * and photo columns; number is not set. A null string or an empty result yields a blank
     * ContactDetail.
     */
    public static ContactDetail getPublicContactFromUri(ContentResolver contentResolver, String lookup_uri) {
        ContactDetail contact = new ContactDetail();
        if (lookup_uri != null) {
            Uri uri = Uri.parse(lookup_uri);
            Cursor contactLookup = contentResolver.query(uri, null, null, null, null);
            try {
                if (contactLookup != null && contactLookup.getCount() > 0) {
                    contactLookup.moveToNext();
                    // Logs the URI and the dumped first row at verbose level.
                    Log.v("XMOB", "Search Contact with Uri : " + lookup_uri + "\n " + android.database.DatabaseUtils.dumpCurrentRowToString(contactLookup));
                    final int COLUMN_ID = contactLookup.getColumnIndex(ContactsContract.PhoneLookup._ID);
                    final int COLUMN_NAME = contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    final int COLUMN_PHOTO_THUMBNAIL_URI = contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);
                    final int COLUMN_PHOTO_URI = contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

                    contact._id = contactLookup.getInt(COLUMN_ID);
                    contact.display_name = contactLookup.getString(COLUMN_NAME);
                    contact.photo_uri = contactLookup.getString(COLUMN_PHOTO_URI);
                    contact.photo_thumbnail_uri = contactLookup.getString(COLUMN_PHOTO_THUMBNAIL_URI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (contactLookup != null) {
                    contactLookup.close();
                }
            }
        }
        return contact;
    }

    /**
     * Uses the same coarse selection plus PhoneNumberUtils.compare as containPrivateContact and
     * returns the first confirmed row with its id and block. When nothing matches, the result has
     * number and display_name set to the input and id left at its default, which callers can use
     * to tell the two cases apart.
     */
    public static ContactDetail getPrivateContactFromAddress(String number) {
        final String selection = DatabaseUtils.formatSearchPhone(NUMBER, number);

        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor phones = db.query(TABLE, null, selection, null, null, null, null);
        ContactDetail contactDetail = new ContactDetail();
        if (phones.moveToFirst()) {

            final int COLUMN_ID = phones.getColumnIndex(ContactHelper.ID);
            final int COLUMN_CONTACT_ID = phones.getColumnIndex(ContactHelper.CONTACT_ID);
            final int COLUMN_DISPLAY_NAME = phones.getColumnIndex(ContactHelper.DISPLAY_NAME);
            final int COLUMN_NUMBER = phones.getColumnIndex(ContactHelper.NUMBER);
            final int COLUMN_BLOCK = phones.getColumnIndex(ContactHelper.BLOCK);
            final int COLUMN_PHOTO_THUMBNAIL_URI = phones.getColumnIndex(ContactHelper.PHOTO_THUMBNAIL_URI);
            final int COLUMN_PHOTO_URI = phones.getColumnIndex(ContactHelper.PHOTO_URI);

            do {
                if (PhoneNumberUtils.compare(number, phones.getString(COLUMN_NUMBER))) {
                    contactDetail.id = phones.getInt(COLUMN_ID);
                    contactDetail.contact_id = phones.getInt(COLUMN_CONTACT_ID);
                    contactDetail.display_name = phones.getString(COLUMN_DISPLAY_NAME);
                    contactDetail.number = phones.getString(COLUMN_NUMBER);
                    contactDetail.block = phones.getInt(COLUMN_BLOCK);
                    contactDetail.photo_thumbnail_uri = phones.getString(COLUMN_PHOTO_THUMBNAIL_URI);
                    contactDetail.photo_uri = phones.getString(COLUMN_PHOTO_URI);
                    // Closed here because this early return skips the close at the end of the
                    // method.
                    phones.close();
                    return contactDetail;
                }

            } while (phones.moveToNext());
            // Reached when rows passed the coarse selection but none matched under
            // PhoneNumberUtils.compare.
            contactDetail.number = number;
            contactDetail.display_name = number;

        } else {
            contactDetail.number = number;
            contactDetail.display_name = number;
        }
        phones.close();
        return contactDetail;
    }

    /**
     * Returns "" for a null or empty address; otherwise the first contact name from PhoneLookup,
     * or the address itself when the lookup fails or the name is null or empty. For example, an
     * address "12345" with no matching contact returns "12345".
     */
    public static String getPublicContactNameByAddress(ContentResolver contentResolver, String address) {
        String senderName = "";

        if (address != null && !address.isEmpty()) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            Cursor contactLookup = null;
            try {
                // Only the display name is needed, so the projection is limited to two columns.
                contactLookup = contentResolver.query(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                if (contactLookup != null && contactLookup.getCount() > 0) {
                    contactLookup.moveToNext();
                    final int COLUMN_NAME = contactLookup.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    senderName = contactLookup.getString(COLUMN_NAME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (contactLookup != null) {
                    contactLookup.close();
                }
            }

            // Also covers the case where the query threw and senderName kept its initial "".
            if (senderName == null || senderName.equals("")) {
                senderName = address;
            }
        }

        return senderName;
    }

    /**
     * Matches on the private row key id and rewrites name, number, block and both photo URIs;
     * contact_id is left as inserted. Returns the number of rows changed, 0 when no row has that
     * id.
     */
    public static int updateContact(ContactDetail contact) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DISPLAY_NAME, contact.display_name);
        values.put(NUMBER, contact.number);
        values.put(BLOCK, contact.block);
        values.put(PHOTO_URI, contact.photo_uri);
        values.put(PHOTO_THUMBNAIL_URI, contact.photo_thumbnail_uri);

        return db.update(TABLE, values, ID + "= ?", new String[]{String.valueOf(contact.id)});
    }

    /**
     * Unlike the address lookups, this returns null rather than a blank ContactDetail when no row
     * has the id.
     */
    public static ContactDetail getPrivateContactById(int id) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor c = db.query(TABLE, null, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        ContactDetail contact = new ContactDetail();
        if (c.moveToFirst()) {
            final int COLUMN_ID = c.getColumnIndex(ContactHelper.ID);
            final int COLUMN_CONTACT_ID = c.getColumnIndex(ContactHelper.CONTACT_ID);
            final int COLUMN_DISPLAY_NAME = c.getColumnIndex(ContactHelper.DISPLAY_NAME);
            final int COLUMN_NUMBER = c.getColumnIndex(ContactHelper.NUMBER);
            final int COLUMN_BLOCK = c.getColumnIndex(ContactHelper.BLOCK);
            final int COLUMN_PHOTO_THUMBNAIL_URI = c.getColumnIndex(ContactHelper.PHOTO_THUMBNAIL_URI);
            final int COLUMN_PHOTO_URI = c.getColumnIndex(ContactHelper.PHOTO_URI);

            contact.id = c.getInt(COLUMN_ID);
            contact.contact_id = c.getInt(COLUMN_CONTACT_ID);
            contact.display_name = c.getString(COLUMN_DISPLAY_NAME);
            contact.number = c.getString(COLUMN_NUMBER);
            contact.block = c.getInt(COLUMN_BLOCK);
            contact.photo_thumbnail_uri = c.getString(COLUMN_PHOTO_THUMBNAIL_URI);
            contact.photo_uri = c.getString(COLUMN_PHOTO_URI);

        } else {
            contact = null;
        }
        c.close();
        return contact;
    }

    /**
     * The argument is compared against the id column, the private row key, not against contact_id.
     * A missing row gives CONTACT_STATUS_UNBLOCK.
     */
    public static int fetchBlockStatusContact(int contact_id) {
        int blockStatus = ContactDetail.CONTACT_STATUS_UNBLOCK;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        final String[] SELECTION = {BLOCK};
        final Cursor phones = db.query(TABLE, SELECTION, ID + " = ?", new String[]{String.valueOf(contact_id)}, null, null, null);
        if (phones.moveToFirst()) {
            final int COLUMN_BLOCK = phones.getColumnIndex(ContactHelper.BLOCK);
            blockStatus = phones.getInt(COLUMN_BLOCK);
        }
        phones.close();
        return blockStatus;
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE at run time; without it a toast is shown and
     * no activity starts. FLAG_ACTIVITY_NEW_TASK lets the call start from a non-Activity context.
     */
    public static void makePhoneCall(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The number is appended to the tel: scheme without encoding.
        callIntent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Must CALL_PHONE permission to do this function", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(callIntent);
    }

    /**
     * A private thread id comes from ConversationHelper and a public one from the SMS provider. A
     * non-negative id opens that thread, for example 7 gives the extra thread_id=7, while -1
     * passes the raw address so the compose screen starts a new conversation.
     */
    public static void sendMessenger(Context context, String address, boolean isPrivate) {
        int thread_id;
        if (isPrivate)
            thread_id = ConversationHelper.containAddress(address);
        else
            thread_id = SMSHelper.getPublicConversationThreadIdByAddress(context.getContentResolver(), address);

        Intent intent = new Intent(context, ComposeSmsActivity.class);
        // Needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (thread_id >= 0)
            intent.putExtra("thread_id", thread_id);
        else
            intent.putExtra("address", address);

        // Tells ComposeSmsActivity which store the thread id or address refers to.
        intent.putExtra("isprivate", isPrivate);
        context.startActivity(intent);
    }

    /**
     * Reads the first phone data row whose CONTACT_ID equals the argument; a contact with several
     * numbers gives only the first one the provider returns. Exceptions are swallowed and whatever
     * was filled, possibly nothing, is returned.
     */
    public static ContactDetail getPublicContactFromId(ContentResolver contentResolver, int recipient_ids) {
        ContactDetail contact = new ContactDetail();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor phones = null;
        try {

            // The selection is built by concatenating an int, so only digits and a sign can enter
            // the SQL text.
            phones = contentResolver.query(uri, null, ContactsContract.Data.CONTACT_ID + " = " + recipient_ids, null, null);
            Log.v("XMOB", "ID :" + recipient_ids);
            // Logs the requested id and the first matching row at verbose level.
            if (phones != null && phones.moveToFirst()) {
                Log.v("XMOB", "ID " + recipient_ids + " : " + android.database.DatabaseUtils.dumpCurrentRowToString(phones));
                contact.number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact.display_name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contact.photo_uri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                contact.photo_thumbnail_uri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                contact.contact_id = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                contact._id = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            }
        } catch (Exception e) {
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return contact;

    }

}
