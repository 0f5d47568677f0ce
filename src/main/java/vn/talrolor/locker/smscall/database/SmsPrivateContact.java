/*
 * Plain holder linking a private contact's row id and address to a thread id.
 */
package vn.talrolor.locker.smscall.database;

public class SmsPrivateContact {
    public int id;
    public String address;
    public int thread_id ;
}
