/*
 * Plain holder for one entry's text, time and kind; TYPE_SMS marks an SMS.
 */
package vn.talrolor.locker.smscall.database;

public class SmsCallDetail {
    public static final int TYPE_SMS = 0;


    public String detail;
    public String time;
    public int type;
}
