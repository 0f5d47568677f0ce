/*
 * Stand-in for the phone's SMS provider (authority "sms"), a device part: one table of messages.
 * A message without a thread joins the thread of its address, or starts a new one.
 */
package com.android.providers;

import android.content.ContentValues;
import android.net.Uri;

public class SmsProvider extends StandInProvider {

    @Override
    protected String createTable() {
        return "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person TEXT, date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                + " seen INTEGER DEFAULT 0, body TEXT)";
    }

    @Override
    protected String table() {
        return "sms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey("thread_id")) {
            String address = values.getAsString("address");
            long thread = count("SELECT IFNULL(MAX(thread_id), 0) FROM sms WHERE address = ?", String.valueOf(address));
            values.put("thread_id", thread > 0 ? thread : count("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms"));
        }
        return super.insert(uri, values);
    }
}
