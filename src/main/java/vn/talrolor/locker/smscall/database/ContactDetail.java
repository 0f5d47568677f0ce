/*
 * Serializable contact record, passed between screens as an intent extra. block holds one of the
 * two status constants.
 */
package vn.talrolor.locker.smscall.database;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ContactDetail implements Serializable{
	public int id;
	public int _id;
	public String number;
	public String display_name;
	public String photo_thumbnail_uri;
	public String photo_uri;
	public int contact_id;
	public int block;
	public boolean isPick;
	public static final int CONTACT_STATUS_UNBLOCK = 0;
	public static final int CONTACT_STATUS_BLOCK = 1;
}
