package vn.talrolor.locker.smscall.database;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.PermissionHelper;
import vn.talrolor.locker.R;

/**
 * A holder of static helpers with no instance state, so every method can be called without
 * creating an object.
 */
public class SMSHelper {
    public static final String SMS_URI = "content://sms";
    public static final String SMS_SEND_URI = "content://sms/sent";

    /**
     * Each of these names is both a provider column and a private table column, so the same
     * ContentValues layout works for inserts on either side.
     */
    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String SEEN = "seen";
    public static final String BODY = "body";
    /**
     * The provider's row key; private rows use INDEX instead, so public readers look up ID and
     * private readers look up INDEX when filling SmsDetail._id.
     */
    public static final String ID = "_id";
    public static final String THREAD_ID = "thread_id";
    public static final String INDEX = "id";
    public static final String COMMA = ",";


    /**
     * Values stored in the read and seen columns, on both the provider side and the private side.
     */
    public static final int MESSAGE_IS_NOT_READ = 0;
    public static final int MESSAGE_IS_READ = 1;
    public static final int MESSAGE_IS_NOT_SEEN = 0;
    public static final int MESSAGE_IS_SEEN = 1;

    public static final String TABLE = "privatesms";

    /**
     * The id column is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias; that is
     * why the rowid returned by db.insert in addMessageToPrivate can be used directly as the
     * private message id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + INDEX + " INTEGER PRIMARY KEY ,"
            + THREAD_ID + " INTEGER ,"
            + ADDRESS + " TEXT ,"
            + PERSON + " TEXT ,"
            + DATE + " INTEGER ,"
            + READ + " INTEGER ,"
            + STATUS + " INTEGER ,"
            + TYPE + " INTEGER ,"
            + BODY + " TEXT ,"
            + SEEN + " INTEGER "
            + ")";

    // --------------------------------------- SMS UTILS ----------------------------------------------
    public static Uri addReceivedMessageToPublic(ContentResolver contentResolver, SmsMessage smsMessage, String messageBody) {
        // Builds an inbox row from the incoming message; thread_id and person are not set here.
        // The Uri returned by insert identifies the new provider row and can be passed to
        // getPublicSmsByUri.
        ContentValues values = new ContentValues();
        //Use the SMSMessage object to extract the sender telephone number;
        values.put(SMSHelper.ADDRESS, smsMessage.getOriginatingAddress());
        //Store the current time as the message date
        values.put(SMSHelper.DATE, System.currentTimeMillis());
        //Mark message as not read in the phone's system database
        values.put(SMSHelper.READ, MESSAGE_IS_NOT_READ);
        //Use the SMSMessage object to extract status of a received SMS;
        values.put(SMSHelper.STATUS, smsMessage.getStatus());
        //Mark type message as Message inbox
        values.put(SMSHelper.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        //Mark message "not seen"
        values.put(SMSHelper.SEEN, MESSAGE_IS_NOT_SEEN);
        //Get messageBody
        values.put(SMSHelper.BODY, messageBody);
        return contentResolver.insert(Uri.parse(SMS_URI), values);
    }

    /**
     * Copies an SmsDetail into the provider as a new row; _id and thread_id are not written, and
     * the returned Uri is discarded, so the caller cannot learn the new row's id from this method.
     */
    public static void addMessageToPublic(ContentResolver contentResolver, SmsDetail sms) {
        ContentValues values = new ContentValues();
        values.put(SMSHelper.ADDRESS, sms.address);
        values.put(SMSHelper.PERSON, sms.person);
        values.put(SMSHelper.DATE, sms.date);
        values.put(SMSHelper.READ, sms.read);
        values.put(SMSHelper.STATUS, sms.status);
        values.put(SMSHelper.TYPE, sms.type);
        values.put(SMSHelper.SEEN, sms.seen);
        values.put(SMSHelper.BODY, sms.body);
        contentResolver.insert(Uri.parse(SMS_URI), values);
    }

    /**
     * Rewrites a provider row matched by sms._id; date is not in the values, so the stored
     * timestamp stays unchanged while every other copied field is overwritten.
     */
    public static void updatePublicMessage(ContentResolver contentResolver, SmsDetail sms) {
        ContentValues values = new ContentValues();
        values.put(SMSHelper.ADDRESS, sms.address);
        values.put(SMSHelper.PERSON, sms.person);
        values.put(SMSHelper.READ, sms.read);
        values.put(SMSHelper.STATUS, sms.status);
        values.put(SMSHelper.TYPE, sms.type);
        values.put(SMSHelper.SEEN, sms.seen);
        values.put(SMSHelper.BODY, sms.body);
        contentResolver.update(Uri.parse(SMS_URI), values, ID + "='" + sms._id + "'", null);
    }

    // --------------------------------------- PRIVATE SMS SMS UTILS ----------------------------------------------
    public static void updatePrivateSms(SmsDetail sms) {
        // Writes every field except thread_id back to the private row whose INDEX equals sms._id;
        // a message's thread grouping therefore cannot be changed through this method.
        ContentValues values = new ContentValues();
        values.put(SMSHelper.ADDRESS, sms.address);
        values.put(SMSHelper.PERSON, sms.person);
        values.put(SMSHelper.DATE, sms.date);
        values.put(SMSHelper.READ, sms.read);
        values.put(SMSHelper.STATUS, sms.status);
        values.put(SMSHelper.TYPE, sms.type);
        values.put(SMSHelper.SEEN, sms.seen);
        values.put(SMSHelper.BODY, sms.body);

        // update the row in the private table
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        db.update(TABLE, values, INDEX + " = ?", new String[]{String.valueOf(sms._id)});
    }

    /**
     * Private-table counterpart of addReceivedMessageToPublic: it fills an SmsDetail instead of
     * ContentValues, inserts it, and returns it with the new private id.
     */
    public static SmsDetail addReceiveMessageToPrivate(SmsMessage smsMessage, String smsBody) {
        SmsDetail sms = new SmsDetail();
        //Use the SMSMessage object to extract the sender telephone number;
        sms.address = smsMessage.getOriginatingAddress();
        //Store the current time as the message date
        sms.date = System.currentTimeMillis();
        //Mark message "not seen"
        sms.seen = MESSAGE_IS_NOT_SEEN;
        //Mark message as not read
        sms.read = MESSAGE_IS_NOT_READ;
        //Use the SMSMessage object to extract status of a received SMS;
        sms.status = smsMessage.getStatus();
        //Mark type message as Message inbox
        sms.type = Telephony.Sms.MESSAGE_TYPE_INBOX;
        // message content
        sms.body = smsBody;
        // thread id
        sms.thread_id = ConversationHelper.popIdByAddress(sms.address);
        // db.insert returns the new rowid as a long, or -1 on failure, so after the cast _id is
        // either the row id or -1.
        sms._id = (int) addMessageToPrivate(sms);
        return sms;
    }

    /**
     * Drafts stored privately are marked read and seen, whereas addDraftMessageToPublic marks its
     * drafts unread and unseen.
     */
    public static SmsDetail addDraftMessageToPrivate(String threadAddress, String smsBody) {
        SmsDetail sms = new SmsDetail();
        // recipient telephone number
        sms.address = threadAddress;
        //Store the current time as the message date
        sms.date = System.currentTimeMillis();
        //Mark message "is seen"
        sms.seen = MESSAGE_IS_SEEN;
        //Mark message as read
        sms.read = MESSAGE_IS_READ;
        //Mark type message as draft
        sms.type = Telephony.Sms.MESSAGE_TYPE_DRAFT;
        // message content
        sms.body = smsBody;
        // thread id
        sms.thread_id = ConversationHelper.popIdByAddress(sms.address);
        sms._id = (int) addMessageToPrivate(sms);
        return sms;
    }


    /**
     * Builds an outbox entry for a message being sent, marked read and seen, and stores it in the
     * private table.
     */
    public static SmsDetail addSendMessageToPrivate(String telNumber, String smsBody) {
        SmsDetail sms = new SmsDetail();
        // recipient telephone number
        sms.address = telNumber;
        //Store the current time as the message date
        sms.date = System.currentTimeMillis();
        //Mark message as read
        sms.read = MESSAGE_IS_READ;
        sms.status = 0;
        //Mark type message as outbox
        sms.type = Telephony.Sms.MESSAGE_TYPE_OUTBOX;
        //Mark message "is seen"
        sms.seen = MESSAGE_IS_SEEN;
        // message content
        sms.body = smsBody;
        // thread id
        sms.thread_id = ConversationHelper.popIdByAddress(sms.address);
        sms._id = (int) addMessageToPrivate(sms);
        return sms;
    }

    /**
     * Inserts the message as a new private row and returns the rowid, or -1 on failure.
     * sms.thread_id is reassigned from the address before it is written, so messages taken from
     * the provider pick up the private thread id. _id is not written, so SQLite assigns a fresh id
     * and the caller's sms._id is left as it was.
     */
    public static long addMessageToPrivate(SmsDetail sms) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        ContentValues values = new ContentValues();
        // thread_id
        sms.thread_id = ConversationHelper.popIdByAddress(sms.address);
        values.put(THREAD_ID, sms.thread_id);
        // address
        values.put(ADDRESS, sms.address);
        // person
        values.put(PERSON, sms.person);
        // date
        values.put(DATE, sms.date);
        // read
        values.put(READ, sms.read);
        // status
        values.put(STATUS, sms.status);
        // type
        values.put(TYPE, sms.type);
        // seen
        values.put(SEEN, sms.seen);
        // body
        values.put(BODY, sms.body);

        return db.insert(TABLE, null, values);
    }

    /**
     * Reads every provider message into a list. The sort puts messages of the same thread next to
     * each other, oldest first within a thread, which is the order the conversation grouping
     * expects. If anything throws, for example a null cursor, the rows collected up to that point
     * are returned.
     */
    public static ArrayList<SmsDetail> getAllPublicMessage(ContentResolver contentResolver) {
        ArrayList<SmsDetail> listSms = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = contentResolver.query(Uri.parse(SMS_URI), null, null, null, THREAD_ID + " DESC," + DATE + " ASC ");
            // Column positions are looked up once before the loop so that each row is read by
            // index.
            int COLUMN_ID = cur.getColumnIndex(ID);
            int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            int COLUMN_PERSON = cur.getColumnIndex(PERSON);
            int COLUMN_DATE = cur.getColumnIndex(DATE);
            int COLUMN_READ = cur.getColumnIndex(READ);
            int COLUMN_STATUS = cur.getColumnIndex(STATUS);
            int COLUMN_TYPE = cur.getColumnIndex(TYPE);
            int COLUMN_SEEN = cur.getColumnIndex(SEEN);
            int COLUMN_BODY = cur.getColumnIndex(BODY);
            while (cur.moveToNext()) {
                SmsDetail smsDetail = new SmsDetail();
                smsDetail._id = cur.getInt(COLUMN_ID);
                smsDetail.thread_id = cur.getInt(COLUMN_THREADID);
                smsDetail.address = cur.getString(COLUMN_ADDRESS);
                smsDetail.person = cur.getString(COLUMN_PERSON);
                smsDetail.date = cur.getLong(COLUMN_DATE);
                smsDetail.read = cur.getInt(COLUMN_READ);
                smsDetail.status = cur.getInt(COLUMN_STATUS);
                smsDetail.type = cur.getInt(COLUMN_TYPE);
                smsDetail.seen = cur.getInt(COLUMN_SEEN);
                smsDetail.body = cur.getString(COLUMN_BODY);
                listSms.add(smsDetail);
            }

        } catch (Exception ex) {
            // return what was read so far
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if (cur != null)
                cur.close();
        }
        return listSms;
    }

    /**
     * Returns one provider thread's messages, oldest first; moveToFirst is false on an empty
     * result, so the method then returns an empty list.
     */
    public static ArrayList<SmsDetail> getAllPublicMessageByThreadId(ContentResolver contentResolver, int thread_id) {
        ArrayList<SmsDetail> listSMS = new ArrayList<>();
        Cursor cur = contentResolver.query(Uri.parse(SMS_URI), null,
                THREAD_ID + "=" + thread_id,
                null,
                DATE + " ASC");
        if (cur.moveToFirst()) {
            int COLUMN_ID = cur.getColumnIndex(ID);
            int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            int COLUMN_PERSON = cur.getColumnIndex(PERSON);
            int COLUMN_DATE = cur.getColumnIndex(DATE);
            int COLUMN_READ = cur.getColumnIndex(READ);
            int COLUMN_STATUS = cur.getColumnIndex(STATUS);
            int COLUMN_TYPE = cur.getColumnIndex(TYPE);
            int COLUMN_SEEN = cur.getColumnIndex(SEEN);
            int COLUMN_BODY = cur.getColumnIndex(BODY);
            do {
                SmsDetail smsDetail = new SmsDetail();
                smsDetail._id = cur.getInt(COLUMN_ID);
                smsDetail.thread_id = cur.getInt(COLUMN_THREADID);
                smsDetail.address = cur.getString(COLUMN_ADDRESS);
                smsDetail.person = cur.getString(COLUMN_PERSON);
                smsDetail.date = cur.getLong(COLUMN_DATE);
                smsDetail.read = cur.getInt(COLUMN_READ);
                smsDetail.status = cur.getInt(COLUMN_STATUS);
                smsDetail.type = cur.getInt(COLUMN_TYPE);
                smsDetail.seen = cur.getInt(COLUMN_SEEN);
                smsDetail.body = cur.getString(COLUMN_BODY);
                listSMS.add(smsDetail);
            } while (cur.moveToNext());
        }
        cur.close();
        return listSMS;
    }

    /**
     * Private-table counterpart of getAllPublicMessageByThreadId; the id is read from INDEX rather
     * than ID.
     */
    public static ArrayList<SmsDetail> getAllPrivateMessageByThreadId(int thread_id) {
        ArrayList<SmsDetail> listSMS = new ArrayList<>();
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE + " WHERE " + THREAD_ID + " = " + thread_id + " ORDER BY " + DATE + " ASC";
        Cursor cur = db.rawQuery(selectQuery, null);
        if (cur.moveToFirst()) {
            int COLUMN_ID = cur.getColumnIndex(INDEX);
            int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            int COLUMN_PERSON = cur.getColumnIndex(PERSON);
            int COLUMN_DATE = cur.getColumnIndex(DATE);
            int COLUMN_READ = cur.getColumnIndex(READ);
            int COLUMN_STATUS = cur.getColumnIndex(STATUS);
            int COLUMN_TYPE = cur.getColumnIndex(TYPE);
            int COLUMN_SEEN = cur.getColumnIndex(SEEN);
            int COLUMN_BODY = cur.getColumnIndex(BODY);
            do {
                SmsDetail smsDetail = new SmsDetail();
                smsDetail._id = cur.getInt(COLUMN_ID);
                smsDetail.thread_id = cur.getInt(COLUMN_THREADID);
                smsDetail.address = cur.getString(COLUMN_ADDRESS);
                smsDetail.person = cur.getString(COLUMN_PERSON);
                smsDetail.date = cur.getLong(COLUMN_DATE);
                smsDetail.read = cur.getInt(COLUMN_READ);
                smsDetail.status = cur.getInt(COLUMN_STATUS);
                smsDetail.type = cur.getInt(COLUMN_TYPE);
                smsDetail.seen = cur.getInt(COLUMN_SEEN);
                smsDetail.body = cur.getString(COLUMN_BODY);
                listSMS.add(smsDetail);
            } while (cur.moveToNext());
        }
        cur.close();
        return listSMS;
    }

    /**
     * Reads the first row at the given Uri, such as one returned by a provider insert, and returns
     * it as an SmsDetail, or null when the Uri has no row.
     */
    public static SmsDetail getPublicSmsByUri(ContentResolver contentResolver, Uri uri) {
        SmsDetail sms;
        Cursor cur = null;
        try {
            cur = contentResolver.query(uri, null, null, null, null);
            int COLUMN_ID = cur.getColumnIndex(ID);
            int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            int COLUMN_PERSON = cur.getColumnIndex(PERSON);
            int COLUMN_DATE = cur.getColumnIndex(DATE);
            int COLUMN_READ = cur.getColumnIndex(READ);
            int COLUMN_STATUS = cur.getColumnIndex(STATUS);
            int COLUMN_TYPE = cur.getColumnIndex(TYPE);
            int COLUMN_SEEN = cur.getColumnIndex(SEEN);
            int COLUMN_BODY = cur.getColumnIndex(BODY);
            if (cur.moveToFirst()) {
                sms = new SmsDetail();
                sms._id = cur.getInt(COLUMN_ID);
                sms.thread_id = cur.getInt(COLUMN_THREADID);
                sms.address = cur.getString(COLUMN_ADDRESS);
                sms.person = cur.getString(COLUMN_PERSON);
                sms.date = cur.getLong(COLUMN_DATE);
                sms.read = cur.getInt(COLUMN_READ);
                sms.status = cur.getInt(COLUMN_STATUS);
                sms.type = cur.getInt(COLUMN_TYPE);
                sms.seen = cur.getInt(COLUMN_SEEN);
                sms.body = cur.getString(COLUMN_BODY);
            } else {
                sms = null;
            }
            cur.close();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return sms;
    }

    /**
     * Loads every private message in the same thread-then-date order as getAllPublicMessage, so
     * both feed the grouping loop in the same way.
     */
    public static ArrayList<SmsDetail> getAllPrivateMessage() {
        ArrayList<SmsDetail> listPrivateSms = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE + " ORDER BY " + THREAD_ID + " DESC, " + DATE + " ASC";
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor cur = db.rawQuery(selectQuery, null);
        if (cur.moveToFirst()) {
            int COLUMN_ID = cur.getColumnIndex(INDEX);
            int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            int COLUMN_PERSON = cur.getColumnIndex(PERSON);
            int COLUMN_DATE = cur.getColumnIndex(DATE);
            int COLUMN_READ = cur.getColumnIndex(READ);
            int COLUMN_STATUS = cur.getColumnIndex(STATUS);
            int COLUMN_TYPE = cur.getColumnIndex(TYPE);
            int COLUMN_SEEN = cur.getColumnIndex(SEEN);
            int COLUMN_BODY = cur.getColumnIndex(BODY);
            do {
                SmsDetail item = new SmsDetail();
                item._id = cur.getInt(COLUMN_ID);
                item.thread_id = cur.getInt(COLUMN_THREADID);
                item.address = cur.getString(COLUMN_ADDRESS);
                item.person = cur.getString(COLUMN_PERSON);
                item.date = cur.getLong(COLUMN_DATE);
                item.read = cur.getInt(COLUMN_READ);
                item.status = cur.getInt(COLUMN_STATUS);
                item.type = cur.getInt(COLUMN_TYPE);
                item.seen = cur.getInt(COLUMN_SEEN);
                item.body = cur.getString(COLUMN_BODY);
                listPrivateSms.add(item);
            } while (cur.moveToNext());
        }
        cur.close();
        return listPrivateSms;
    }

    /**
     * Deletes one provider row by appending its id to the provider URI.
     */
    public static void deletePublicMessage(ContentResolver contentResolver, SmsDetail sms) {
        contentResolver.delete(Uri.parse(SMS_URI + "/" + sms._id), null, null);
    }

    /**
     * Deletes the private row whose INDEX equals sms._id; with no match, nothing is deleted.
     */
    public static void deletePrivateMessage(SmsDetail sms) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        db.delete(TABLE, INDEX + " = ?", new String[]{String.valueOf(sms._id)});
    }

    /**
     * Returns an empty list when SMS permission is missing. Otherwise each message is given to
     * popPublicConversationByThreadId, which returns either an existing group or a new one not yet
     * in the list. An empty details list marks a new group, which is then appended. For example,
     * thread ids 5, 5, 3 give two groups: the first 5 creates one, the second joins it, and 3
     * creates another. The search is linear, so the cost grows with messages times groups.
     */
    public static ArrayList<ConversationDetail> getAllPublicConversations(Context context) {
        //List of conversations, this list is displayed to the user
        ArrayList<ConversationDetail> groups = new ArrayList<>();

        if (PermissionHelper.hasSMSPermission(context)) {
            //get all messages
            ArrayList<SmsDetail> listSms = SMSHelper.getAllPublicMessage(context.getContentResolver());
            //For each message, I create its group and look for the group into conversations list
            for (SmsDetail sms : listSms) {
                //If the group exists then I'll add the sms into it
                //otherwise create a new one
                ConversationDetail group = popPublicConversationByThreadId(context, groups, sms);
                if (group.details.isEmpty()) {
                    group.details.add(sms);
                    groups.add(group);
                } else
                    group.details.add(sms);
            }
            //Sort the list! I want to show the last messages at the top
            Collections.sort(groups, new Comparator<ConversationDetail>() {
                @Override
                public int compare(ConversationDetail lhs, ConversationDetail rhs) {
                    // The comparator sorts by last date, newest first. With lhs 100 and rhs 200,
                    // diff is 100, so it returns 1 and lhs is placed after rhs. It returns only
                    // the sign so the long difference is never cast to int, which could wrap.
                    long diff = rhs.getLastDate() - lhs.getLastDate();
                    if (diff > 0)
                        return 1;
                    return (diff == 0) ? 0 : -1;
                }
            });
        }
        return groups;
    }

    /**
     * Private counterpart of getAllPublicConversations; it has no permission check because it
     * reads only the app's own table.
     */
    public static ArrayList<ConversationDetail> getAllPrivateConversation() {
        //List of conversations, this list is displayed to the user
        ArrayList<ConversationDetail> groups = new ArrayList<>();
        //get all messages
        ArrayList<SmsDetail> listSms = SMSHelper.getAllPrivateMessage();
        //For each message, I create its group and look for the group into conversations list
        for (SmsDetail sms : listSms) {
            //If the group exists then I'll add the sms into it
            //otherwise create a new one
            ConversationDetail group = popPrivateConversationByThreadId(groups, sms);
            if (group.details.isEmpty()) {
                group.details.add(sms);
                groups.add(group);
            } else
                group.details.add(sms);
        }
        //Sort the list! I want to show the last messages at the top
        Collections.sort(groups, new Comparator<ConversationDetail>() {
            @Override
            public int compare(ConversationDetail lhs, ConversationDetail rhs) {
                long diff = rhs.getLastDate() - lhs.getLastDate();
                if (diff > 0)
                    return 1;
                return (diff == 0) ? 0 : -1;
            }
        });
        return groups;
    }

    /**
     * Despite the name, nothing is removed from the list. A matching group is returned as is, and
     * a new group is returned without being added, leaving that step to the caller. Contact
     * details are looked up only when a new group is created, so each thread triggers one lookup.
     */
    public static ConversationDetail popPrivateConversationByThreadId(ArrayList<ConversationDetail> listConversations, SmsDetail sms) {
        Iterator<ConversationDetail> iterator = listConversations.iterator();
        while (iterator.hasNext()) {
            ConversationDetail conversation = iterator.next();
            if (sms.thread_id == conversation.getThreadId())
                return conversation;
        }
        ConversationDetail conversation = new ConversationDetail(sms.thread_id);
        conversation.setSenderAddress(sms.address);
        //Get contact from address
        ContactDetail contact = ContactHelper.getPrivateContactFromAddress(sms.address);
        conversation.setSenderName(contact.display_name);
        conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
        conversation.photo_uri = contact.photo_uri;
        return conversation;
    }

    /**
     * Same search as popPrivateConversationByThreadId, but the sender's name and photos come from
     * the device contacts through the provider.
     */
    public static ConversationDetail popPublicConversationByThreadId(Context context, ArrayList<ConversationDetail> groups, SmsDetail sms) {
        Iterator<ConversationDetail> iterator = groups.iterator();
        while (iterator.hasNext()) {
            ConversationDetail conversation = iterator.next();
            if (sms.thread_id == conversation.getThreadId())
                return conversation;
        }
        ConversationDetail conversation = new ConversationDetail(sms.thread_id);
        conversation.setSenderAddress(sms.address);
        //Get contact from address
        ContactDetail contact = ContactHelper.getPublicContactFromAddress(context.getContentResolver(), sms.address);
        conversation.setSenderName(contact.display_name);
        conversation.photo_thumbnail_uri = contact.photo_thumbnail_uri;
        conversation.photo_uri = contact.photo_uri;
        return conversation;
    }

    /**
     * The selection from DatabaseUtils.formatSearchPhone narrows the rows, and
     * PhoneNumberUtils.compare then confirms each candidate, because the same number can be stored
     * in different formats. Rows are sorted oldest first, so the thread id of the earliest
     * matching message is returned. It returns -1 when nothing matches or anything throws; the
     * return inside the loop still runs the finally block that closes the cursor.
     */
    public static int getPublicConversationThreadIdByAddress(ContentResolver contentResolver, String address) {
        Cursor cur = null;
        try {

            cur = contentResolver.query(Uri.parse(SMS_URI), null,
                    DatabaseUtils.formatSearchPhone(ADDRESS, address),
                    null,
                    DATE + " ASC");
            if (cur.moveToFirst()) {
                int COLUMN_THREAD_ID = cur.getColumnIndex(THREAD_ID);
                int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
                do {
                    if (PhoneNumberUtils.compare(address, cur.getString(COLUMN_ADDRESS))) {
                        return cur.getInt(COLUMN_THREAD_ID);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // fall through to -1
        } finally {
            if (cur != null)
                cur.close();
        }
        return -1;
    }

    public static ArrayList<SmsDetail> getAllPublicMessageByAddress(ContentResolver contentResolver, String address) {
        int thread_id = getPublicConversationThreadIdByAddress(contentResolver, address);
        // A negative id means no thread matched, so no thread query is made.
        if (thread_id < 0) return new ArrayList<>();
        return getAllPublicMessageByThreadId(contentResolver, thread_id);
    }

    /**
     * Below KitKat this returns true, since there is no default SMS app setting to check.
     * getDefaultSmsPackage can return null when no default is set, in which case equals throws and
     * the catch reports false.
     */
    public static boolean isDefaultSms(Context context) {
        String myPackageName = context.getPackageName();
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                result = Telephony.Sms.getDefaultSmsPackage(context).equals(myPackageName);
            } catch (Exception ex) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The context must be an Activity because of the cast. The system shows its own confirmation,
     * and the outcome arrives in that activity's onActivityResult with request code 10.
     */
    public static void setDefaultSms(Context context) {
        String myPackageName = context.getPackageName();
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * The runnable runs only when the app is already the default SMS app. Otherwise a dialog
     * offers to request the change; accepting calls setDefaultSms but does not run the runnable,
     * and cancelling does nothing, so the caller has to try the action again afterwards.
     */
    public static void checkDefaultSmsWithAlert(final Context context, final Runnable runnable) {
        if (!SMSHelper.isDefaultSms(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title_notice)
                    .setMessage(R.string.sms_call_set_my_default_sms)
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_active, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set my default sms
                            SMSHelper.setDefaultSms(context);
                        }
                    })
                    .show();
        } else {
            runnable.run();
        }
    }

    /**
     * Queries the private table with the phone-number selection and no ordering, then keeps only
     * the rows that PhoneNumberUtils.compare accepts, so rows matched loosely by the selection are
     * dropped here.
     */
    public static ArrayList<SmsDetail> getAllPrivateMessageByAddress(String address) {
        ArrayList<SmsDetail> listSMS = new ArrayList<>();
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        String selection = DatabaseUtils.formatSearchPhone(ADDRESS, address);
        Cursor cur = db.query(TABLE, null, selection, null, null, null, null);
        if (cur.moveToFirst()) {
            int COLUMN_ID = cur.getColumnIndex(INDEX);
            int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
            int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
            int COLUMN_PERSON = cur.getColumnIndex(PERSON);
            int COLUMN_DATE = cur.getColumnIndex(DATE);
            int COLUMN_READ = cur.getColumnIndex(READ);
            int COLUMN_STATUS = cur.getColumnIndex(STATUS);
            int COLUMN_TYPE = cur.getColumnIndex(TYPE);
            int COLUMN_SEEN = cur.getColumnIndex(SEEN);
            int COLUMN_BODY = cur.getColumnIndex(BODY);
            do {
                if (PhoneNumberUtils.compare(address, cur.getString(COLUMN_ADDRESS))) {
                    SmsDetail smsDetail = new SmsDetail();
                    smsDetail._id = cur.getInt(COLUMN_ID);
                    smsDetail.thread_id = cur.getInt(COLUMN_THREADID);
                    smsDetail.address = cur.getString(COLUMN_ADDRESS);
                    smsDetail.person = cur.getString(COLUMN_PERSON);
                    smsDetail.date = cur.getLong(COLUMN_DATE);
                    smsDetail.read = cur.getInt(COLUMN_READ);
                    smsDetail.status = cur.getInt(COLUMN_STATUS);
                    smsDetail.type = cur.getInt(COLUMN_TYPE);
                    smsDetail.seen = cur.getInt(COLUMN_SEEN);
                    smsDetail.body = cur.getString(COLUMN_BODY);
                    listSMS.add(smsDetail);
                }
            } while (cur.moveToNext());
        }
        cur.close();
        return listSMS;
    }

    /**
     * Looks up one provider message with a bound id argument; returns null when no row has that
     * id.
     */
    public static SmsDetail getPublicSmsById(ContentResolver contentResolver, int id) {
        SmsDetail sms;
        Cursor cur = contentResolver.query(Uri.parse(SMS_URI), null,
                ID + "= ?",
                new String[]{String.valueOf(id)},
                null);
        int COLUMN_ID = cur.getColumnIndex(ID);
        int COLUMN_THREAD_ID = cur.getColumnIndex(THREAD_ID);
        int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
        int COLUMN_PERSON = cur.getColumnIndex(PERSON);
        int COLUMN_DATE = cur.getColumnIndex(DATE);
        int COLUMN_READ = cur.getColumnIndex(READ);
        int COLUMN_STATUS = cur.getColumnIndex(STATUS);
        int COLUMN_TYPE = cur.getColumnIndex(TYPE);
        int COLUMN_SEEN = cur.getColumnIndex(SEEN);
        int COLUMN_BODY = cur.getColumnIndex(BODY);
        if (cur.moveToFirst()) {
            sms = new SmsDetail();
            sms._id = cur.getInt(COLUMN_ID);
            sms.thread_id = cur.getInt(COLUMN_THREAD_ID);
            sms.address = cur.getString(COLUMN_ADDRESS);
            sms.person = cur.getString(COLUMN_PERSON);
            sms.date = cur.getLong(COLUMN_DATE);
            sms.read = cur.getInt(COLUMN_READ);
            sms.status = cur.getInt(COLUMN_STATUS);
            sms.type = cur.getInt(COLUMN_TYPE);
            sms.seen = cur.getInt(COLUMN_SEEN);
            sms.body = cur.getString(COLUMN_BODY);
        } else {
            sms = null;
        }
        cur.close();
        return sms;
    }

    /**
     * Private counterpart of getPublicSmsById, matching on INDEX; returns null when the id is not
     * present.
     */
    public static SmsDetail getPrivateMessageById(int id) {
        SmsDetail sms;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        Cursor cur = db.query(TABLE,
                null,
                INDEX + "= ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);

        int COLUMN_ID = cur.getColumnIndex(INDEX);
        int COLUMN_THREADID = cur.getColumnIndex(THREAD_ID);
        int COLUMN_ADDRESS = cur.getColumnIndex(ADDRESS);
        int COLUMN_PERSON = cur.getColumnIndex(PERSON);
        int COLUMN_DATE = cur.getColumnIndex(DATE);
        int COLUMN_READ = cur.getColumnIndex(READ);
        int COLUMN_STATUS = cur.getColumnIndex(STATUS);
        int COLUMN_TYPE = cur.getColumnIndex(TYPE);
        int COLUMN_SEEN = cur.getColumnIndex(SEEN);
        int COLUMN_BODY = cur.getColumnIndex(BODY);
        if (cur.moveToFirst()) {
            sms = new SmsDetail();
            sms._id = cur.getInt(COLUMN_ID);
            sms.thread_id = cur.getInt(COLUMN_THREADID);
            sms.address = cur.getString(COLUMN_ADDRESS);
            sms.person = cur.getString(COLUMN_PERSON);
            sms.date = cur.getLong(COLUMN_DATE);
            sms.read = cur.getInt(COLUMN_READ);
            sms.status = cur.getInt(COLUMN_STATUS);
            sms.type = cur.getInt(COLUMN_TYPE);
            sms.seen = cur.getInt(COLUMN_SEEN);
            sms.body = cur.getString(COLUMN_BODY);
        } else {
            sms = null;
        }
        cur.close();
        return sms;
    }

    /**
     * Public drafts are stored unread and unseen, unlike private drafts, and no status is set. The
     * returned Uri points to the new provider row.
     */
    public static Uri addDraftMessageToPublic(ContentResolver contentResolver, String address, String messageBody) {
        ContentValues values = new ContentValues();
        // recipient telephone number
        values.put(SMSHelper.ADDRESS, address);
        //Store the current time as the message date
        values.put(SMSHelper.DATE, System.currentTimeMillis());
        //Mark message as not read in the phone's system database
        values.put(SMSHelper.READ, MESSAGE_IS_NOT_READ);
        //Mark type message as draft
        values.put(SMSHelper.TYPE, Telephony.Sms.MESSAGE_TYPE_DRAFT);
        //Mark message "not seen"
        values.put(SMSHelper.SEEN, MESSAGE_IS_NOT_SEEN);
        //Get messageBody
        values.put(SMSHelper.BODY, messageBody);
        return contentResolver.insert(Uri.parse(SMS_URI), values);
    }

    /**
     * Chooses the store by isPrivate; on the private path contentResolver is not used.
     */
    public static void deleteDraftMessage(ContentResolver contentResolver, boolean isPrivate, SmsDetail draftMessage) {
        if (isPrivate)
            SMSHelper.deletePrivateMessage(draftMessage);
        else
            SMSHelper.deletePublicMessage(contentResolver, draftMessage);
    }

    /**
     * For each private contact, finds the contact's provider thread by number and moves its
     * messages into the private table. Each provider row is deleted before its private copy is
     * inserted; the SmsDetail read beforehand keeps the data in memory between the two steps. The
     * private copy gets a new id and a private thread id from addMessageToPrivate.
     */
    public static void syncPrivateMessage(ContentResolver contentResolver) {
        ArrayList<ContactDetail> listContact = ContactHelper.getAllPrivateContacts();
        for (ContactDetail contact : listContact) {
            ArrayList<SmsDetail> listSms = SMSHelper.getAllPublicMessageByAddress(contentResolver, contact.number);
            for (SmsDetail sms : listSms) {
                SMSHelper.deletePublicMessage(contentResolver, sms);
                SMSHelper.addMessageToPrivate(sms);
            }
        }
    }

    /**
     * Inserts an outbox row marked read and seen, then reads it back through the returned Uri so
     * the caller receives the provider-assigned _id and thread_id.
     */
    public static SmsDetail addSendMessageToPublic(ContentResolver contentResolver, String telNumber, String smsBody) {
        ContentValues sentSms = new ContentValues();
        sentSms.put(SMSHelper.ADDRESS, telNumber);
        sentSms.put(SMSHelper.BODY, smsBody);
        // Mark type message as outbox
        sentSms.put(SMSHelper.TYPE, Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        sentSms.put(SMSHelper.SEEN, SMSHelper.MESSAGE_IS_SEEN);
        sentSms.put(SMSHelper.READ, SMSHelper.MESSAGE_IS_READ);
        // Store the current time as the message date
        sentSms.put(SMSHelper.DATE, System.currentTimeMillis());
        Uri uri = contentResolver.insert(Uri.parse(SMSHelper.SMS_URI), sentSms);
        return SMSHelper.getPublicSmsByUri(contentResolver, uri);
    }

}
