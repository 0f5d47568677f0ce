/*
 * Stand-in for the phone's call log provider (authority "call_log"), a device part: the calls
 * table with the columns the app reads and writes.
 */
package com.android.providers;

public class CallLogProvider extends StandInProvider {

    @Override
    protected String createTable() {
        return "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, lookup_uri TEXT)";
    }

    @Override
    protected String table() {
        return "calls";
    }
}
