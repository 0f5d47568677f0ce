/*
 * Plain holder pairing a sender's address with its display name, both set by the constructor.
 */
package vn.talrolor.locker.smscall.database;

public class SmsSender {
    public CharSequence address;
    public CharSequence name;


    public SmsSender(CharSequence mAddress, CharSequence mName) {
        this.address = mAddress;
        this.name = mName;
    }
}
