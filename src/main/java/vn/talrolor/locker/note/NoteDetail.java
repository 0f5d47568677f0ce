/*
 * Plain serializable holder for one stored note's id, timestamp and body text.
 */
package vn.talrolor.locker.note;

import java.io.Serializable;

public class NoteDetail implements Serializable {

    public int id;
    public long date;
    public String body;
    public boolean ispick = false;
}
