/*
 * Loads and stores conversations from two places: the system SMS/MMS provider for public threads,
 * and the app's SQLite table privateconversation for private contacts. Private rows are matched to
 * a phone number in two steps: a SQL LIKE suffix filter from DatabaseUtils.formatSearchPhone, then
 * PhoneNumberUtils.compare on each candidate. containAddress is the shared entry point for that
 * match. The fetch methods take a ConversationDetail, branch on isPrivate, fill its sender, photo
 * and message fields through ContactHelper and SMSHelper, and return the same object. Public
 * thread listing and lookup read the simple conversations URI with one fixed projection.
 */
package vn.talrolor.locker.smscall.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;

public class ConversationHelper {

    private static Uri sAllCanonical = Uri.parse("content://mms-sms/canonical-addresses");


    /**
     * Appending a canonical address id to this URI gives the row that holds that one address.
     */
    private static Uri sSingleCanonicalAddressUri = Uri.parse("content://mms-sms/canonical-address");

    /**
     * simple=true asks the provider for the threads view, whose columns CONVERSATION_PROJECTION
     * names.
     */
    private static Uri sConversationsUri = Uri.parse("content://mms-sms/conversations?simple=true");

    /** The thread columns read by getAllPublicConversations and getPublicConversationById. */
    private static final String[] CONVERSATION_PROJECTION = {"_id", "date", "message_count", "recipient_ids", "snippet", "read", "type"};

    public static final String COMMA = ",";


    public static final String TABLE = "privateconversation";

    public static final String ID = "id";

    public static final String ADDRESS = "address";

    public static final String NAME = "name";

    public static final String CONTACT_ID = "contact_id";

    /**
     * id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid and insert() in addConversation
     * returns it directly. addConversation does not set contact_id.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE + " ("
                    + ID + " INTEGER PRIMARY KEY ,"
                    + ADDRESS + " TEXT ,"
                    + NAME + " TEXT ,"
                    + CONTACT_ID + " INTEGER "
                    + ")";

    /**
     * Resolves the address to a row id first. When nothing matches, -1 is passed on and normally
     * no row is deleted, so the result is 0.
     */
    public static int deleteConversationByAddress(String address) {
        return deleteConversationById(containAddress(address));
    }

    /**
     * Returns the number of rows removed, which is 0 or 1 because id is the primary key.
     */
    public static int deleteConversationById(int id) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        return db.delete(TABLE, ID + "= ?", new String[]{String.valueOf(id)});
    }


    /**
     * The SQL filter strips spaces from the stored address and matches it as a suffix of the
     * national form of the number, which can return several loose candidates. Each candidate is
     * then checked with PhoneNumberUtils.compare, and the first that agrees gives the id. Returns
     * -1 when no candidate matches, including when the table is empty.
     */
    public static int containAddress(String address) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        String[] SELECTION = new String[]{ID, ADDRESS};
        Cursor cur = db.query(TABLE, SELECTION, DatabaseUtils.formatSearchPhone(ADDRESS, address), null, null, null, null);

        if (cur.moveToFirst()) {
            int COLUMN_ID = cur.getColumnIndex(ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            do {
                if (PhoneNumberUtils.compare(address, cur.getString(COLUMN_ADDRESS))) {
                    int id = cur.getInt(COLUMN_ID);
                    // The cursor is closed here because this early return skips the close after
                    // the loop.
                    cur.close();
                    return id;
                }
            } while (cur.moveToNext());
        }
        cur.close();
        return -1;
    }


    /**
     * Reuses the existing row when the number already matches one, so adding the same contact
     * twice yields the same id. Otherwise it inserts the number and display name and returns the
     * new row id, which is -1 if the insert fails.
     */
    public static int addConversation(ContactDetail contact) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        int id = containAddress(contact.number);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put(ADDRESS, contact.number); // Contact Phone Number
            values.put(NAME, contact.display_name); // Contact Name
            id = (int) db.insert(TABLE, null, values);
        }

        return id;
    }


    /**
     * Does nothing for negative ids. For a private conversation the id is a private table row:
     * name and address come from that row, photos from the private contact, and messages are
     * loaded using the same id as the thread id. For a public conversation the messages are loaded
     * first because the sender address is taken from them; the name and photos then follow from
     * that address.
     */
    public static ConversationDetail fetchDataFromId(Context context, ConversationDetail conversation) {
        if (conversation.id >= 0) {
            if (conversation.isPrivate) {
                SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
                Cursor cur = db.query(TABLE, null, ID + "= ?", new String[]{String.valueOf(conversation.id)}, null, null, null);
                if (cur.moveToFirst()) {
                    int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
                    int COLUMN_NAME = cur.getColumnIndex(NAME);



                    conversation.setSenderName(cur.getString(COLUMN_NAME));
                    conversation.setSenderAddress(cur.getString(COLUMN_ADDRESS));
                    ContactDetail contact = ContactHelper.getPrivateContactFromAddress(conversation.getSenderAddress().toString());
                    conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
                    conversation.photo_uri = contact.photo_uri;
                }
                cur.close();
                conversation.details = SMSHelper.getAllPrivateMessageByThreadId(conversation.id);
            } else {
                conversation.details = SMSHelper.getAllPublicMessageByThreadId(context.getContentResolver(), conversation.id);

                // Must run before the name and photo lookups, which read the senderAddress set
                // here.
                conversation.fetchAddressInListSms();

                conversation.fetchPublicSenderName(context.getContentResolver());

                // Any failure in the photo lookup, such as senderAddress still being null, is
                // ignored and leaves the photo fields unset.
                try {
                    ContactDetail contact = ContactHelper.getPublicContactFromAddress(context.getContentResolver(), conversation.getSenderAddress().toString());
                    conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
                    conversation.photo_uri = contact.photo_uri;
                } catch (Exception e) {
                }
            }

        }
        return conversation;
    }

    /**
     * Works from senderAddress instead of id. A null conversation, or a null or empty address,
     * returns the input unchanged. Private messages are read from the app's store by address,
     * public ones from the provider by address.
     */
    public static ConversationDetail fetchDataFromAddress(Context context, ConversationDetail conversation) {

        if (conversation != null && conversation.getSenderAddress() != null && !conversation.getSenderAddress().equals("")) {
            if (conversation.isPrivate) {
                conversation.fetchPrivateSenderName();
                ContactDetail contact = ContactHelper.getPrivateContactFromAddress(conversation.getSenderAddress().toString());
                conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
                conversation.photo_uri = contact.photo_uri;

                conversation.details = SMSHelper.getAllPrivateMessageByAddress(conversation.getSenderAddress().toString());
            } else {
                conversation.fetchPublicSenderName(context.getContentResolver());

                conversation.details = SMSHelper.getAllPublicMessageByAddress(context.getContentResolver(), conversation.getSenderAddress().toString());

                ContactDetail contact = ContactHelper.getPublicContactFromAddress(context.getContentResolver(), conversation.getSenderAddress().toString());
                conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
                conversation.photo_uri = contact.photo_uri;
            }
        }

        return conversation;
    }


    /**
     * Uses the same two-step match as containAddress. Returns the stored name of the first
     * matching row, or an empty string when none matches.
     */
    public static String getPrivateSenderNameFromAddress(String address) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        String[] SELECTION = new String[]{NAME, ADDRESS};
        Cursor cur = null;

        try {
            cur = db.query(TABLE, SELECTION, DatabaseUtils.formatSearchPhone(ADDRESS, address), null, null, null, null);
            if (cur.moveToFirst()) {
                int COLUMN_NAME = cur.getColumnIndex(NAME);
                int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
                do {
                    if (PhoneNumberUtils.compare(address, cur.getString(COLUMN_ADDRESS))) {
                        String string = cur.getString(COLUMN_NAME);
                        cur.close();
                        return string;
                    }

                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return "";
    }

    /**
     * Turns any non-positive id, including 0, into -1, so callers test a single sentinel.
     */
    public static int popIdByAddress(String address) {
        int id = containAddress(address);
        return id > 0 ? id : -1;
    }



    /**
     * Logs every column of every thread row at verbose level under the tag XMOB.
     */
    public static void debugConversation(ContentResolver contentResolver) {
        String[] projection = new String[]{"*"};

        Cursor cursor = contentResolver.query(sConversationsUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Log.v("XMOB", android.database.DatabaseUtils.dumpCurrentRowToString(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Lists public threads newest first. Each row becomes a ConversationDetail with only the
     * thread columns set and details left empty, so the snippet here comes from the provider. Any
     * exception stops the scan and returns the rows read so far, possibly none.
     */
    public static ArrayList<ConversationDetail> getAllPublicConversations(ContentResolver contentResolver) {
        ArrayList<ConversationDetail> listConversation = new ArrayList<>();
        String[] projection = CONVERSATION_PROJECTION;
        Cursor query = null;

        // Indices refer to CONVERSATION_PROJECTION: 2 is message_count, 6 is type and 1 is date.
        // The filter keeps threads with at least one message whose type is 0,
        // Telephony.Threads.COMMON_THREAD.
        String SELECTION = projection[2] + " > 0 AND " + projection[6] + " = 0 ";

        try {
            query = contentResolver.query(sConversationsUri, projection, SELECTION, null, projection[1] + " DESC ");
            if (query.moveToFirst()) {
                int COLUMN_ID = query.getColumnIndex(projection[0]);
                int COLUMN_DATE = query.getColumnIndex(projection[1]);
                int COLUMN_MESSAGE_COUNT = query.getColumnIndex(projection[2]);
                int COLUMN_RECIPIENT_IDS = query.getColumnIndex(projection[3]);
                int COLUMN_SNIPPET = query.getColumnIndex(projection[4]);
                int COLUMN_READ = query.getColumnIndex(projection[5]);
                int COLUMN_TYPE = query.getColumnIndex(projection[6]);
                do {
                    ConversationDetail conversation = new ConversationDetail();
                    conversation.id = query.getInt(COLUMN_ID);
                    conversation.date = query.getLong(COLUMN_DATE);
                    conversation.message_count = query.getInt(COLUMN_MESSAGE_COUNT);
                    conversation.recipient_ids = query.getInt(COLUMN_RECIPIENT_IDS);
                    conversation.snippet = query.getString(COLUMN_SNIPPET);
                    conversation.read = query.getInt(COLUMN_READ);
                    conversation.type = query.getInt(COLUMN_TYPE);

                    listConversation.add(conversation);
                } while (query.moveToNext());
            }
        } catch (Exception e) {
            return listConversation;
        } finally {

            if (query != null) {
                query.close();
            }
        }
        return listConversation;
    }


    /**
     * Looks up one thread by _id with the same projection. When no row matches, the result is a
     * blank ConversationDetail with id 0 rather than null. Exceptions from the query are not
     * caught here.
     */
    public static ConversationDetail getPublicConversationById(ContentResolver contentResolver, int _id) {
        ConversationDetail conversation = new ConversationDetail();

        String[] projection = CONVERSATION_PROJECTION;

        Cursor query = null;

        String SELECTION = projection[0] + "=?";

        String[] selectionArgs = new String[]{String.valueOf(_id)};

        try {
            query = contentResolver.query(sConversationsUri, projection, SELECTION,
                    selectionArgs, projection[1] + " DESC ");
            if (query.moveToFirst()) {

                int COLUMN_ID = query.getColumnIndex(projection[0]);
                int COLUMN_DATE = query.getColumnIndex(projection[1]);
                int COLUMN_MESSAGE_COUNT = query.getColumnIndex(projection[2]);
                int COLUMN_RECIPIENT_IDS = query.getColumnIndex(projection[3]);
                int COLUMN_SNIPPET = query.getColumnIndex(projection[4]);
                int COLUMN_READ = query.getColumnIndex(projection[5]);
                int COLUMN_TYPE = query.getColumnIndex(projection[6]);

                conversation = new ConversationDetail();
                conversation.id = query.getInt(COLUMN_ID);
                conversation.date = query.getLong(COLUMN_DATE);
                conversation.message_count = query.getInt(COLUMN_MESSAGE_COUNT);
                conversation.recipient_ids = query.getInt(COLUMN_RECIPIENT_IDS);
                conversation.snippet = query.getString(COLUMN_SNIPPET);
                conversation.read = query.getInt(COLUMN_READ);
                conversation.type = query.getInt(COLUMN_TYPE);

            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return conversation;
    }

    /**
     * Like fetchDataFromId but lighter for public threads: it loads no messages and resolves the
     * sender from recipient_ids through the canonical address table. The name is the contact's
     * display name, or its number when that is empty. Private threads are filled as in
     * fetchDataFromId. Public lookup failures are printed and can leave the fields partly set.
     */
    public static ConversationDetail fetchLiteDataFromId(Context context, ConversationDetail conversation) {
        if (conversation.id >= 0) {
            if (conversation.isPrivate) {
                SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
                Cursor cur = db.query(TABLE, null, ID + "= ?", new String[]{String.valueOf(conversation.id)}, null, null, null);
                if (cur.moveToFirst()) {
                    int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
                    int COLUMN_NAME = cur.getColumnIndex(NAME);
                    conversation.setSenderName(cur.getString(COLUMN_NAME));
                    conversation.setSenderAddress(cur.getString(COLUMN_ADDRESS));
                    ContactDetail contact = ContactHelper.getPrivateContactFromAddress(conversation.getSenderAddress().toString());
                    conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
                    conversation.photo_uri = contact.photo_uri;
                }
                conversation.details = SMSHelper.getAllPrivateMessageByThreadId(conversation.id);
                if (cur != null) {
                    cur.close();
                }

            } else {
                try {
                    conversation.senderAddress = getSingleAddressFromCanonicalAddressInDb(context,conversation.recipient_ids);
                    ContactDetail contact = ContactHelper.getPublicContactFromAddress(context.getContentResolver(), conversation.getSenderAddress().toString());
                    if (contact.display_name != null && !contact.display_name.equals(""))
                        conversation.senderName = contact.display_name;
                    else
                        conversation.senderName = contact.number;

                    conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
                    conversation.photo_uri = contact.photo_uri;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return conversation;
    }

    /**
     * Returns column 0 of the first row for that canonical address id, or an empty string when the
     * query gives no cursor or no row.
     */
    public static String getSingleAddressFromCanonicalAddressInDb(Context mContext, int canonicalAddressId) {
        Cursor c = mContext.getContentResolver().query(
                ContentUris.withAppendedId(sSingleCanonicalAddressUri, canonicalAddressId),
                null, null, null, null);

        if (c == null) {
            return "";
        }
        try {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }
        return "";
    }
}
