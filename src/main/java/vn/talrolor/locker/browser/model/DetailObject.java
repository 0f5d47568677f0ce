/*
 * Plain holder for an error code and its message.
 */
package vn.talrolor.locker.browser.model;

public class DetailObject {
    public int errorcode;
    public String message;
}
