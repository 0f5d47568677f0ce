/*
 * Serializable record of one call log entry. It is filled from the system call log or from the
 * private table, and the constants are its type codes.
 */
package vn.talrolor.locker.smscall.database;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CallLogDetail implements Serializable{
	
	/**
	 * Holds the system log's _id or the private table's id, depending on where the entry was read.
	 */
	public int id;
	public String number;
	public String name;
	public long date;
	public int type;
	public int duration;
	public String lookup_uri;
	
	public static final int TYPE_INCOMING_CALL = 1;
	public static final int TYPE_OUTGOING_CALL = 2;
	public static final int TYPE_MISSED_CALL = 3;
	public static final int TYPE_VOICEMAIL_CALL = 4;
	public static final int TYPE_REJECT_CALL = 5;
	public static final int TYPE_REFUSED_LIST = 6;
	
}
