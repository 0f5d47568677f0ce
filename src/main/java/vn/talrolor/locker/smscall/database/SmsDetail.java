package vn.talrolor.locker.smscall.database;

import java.io.Serializable;

/**
 * One SMS row. thread_id starts at -1 until it is set from a thread.
 */
public class SmsDetail implements Serializable{
	public int _id;
	public int thread_id = -1;
	public long date;
	public String address;
	public String person;
	public int read; // "1" if read, otherwise 0
	public String body; // Content sms
	public int type; // 1:received 2:sent (3:drafts)
    public int status;
    public int seen;
}
