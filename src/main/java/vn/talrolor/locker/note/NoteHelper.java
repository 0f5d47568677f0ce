/*
 * Static SQLite access for notes in the privatenote table, using the shared connection from
 * AppController. Reads map each row's id, body and date columns into NoteDetail objects. Writes
 * send only body and date: the database assigns id on insert, and id is the match key on update
 * and delete.
 */
package vn.talrolor.locker.note;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.AppController;

public class NoteHelper {

    public static final String TABLE = "privatenote";
    public static final String ID = "id";
    public static final String BODY = "body";
    public static final String DATE = "date";
    /**
     * Declaring id as INTEGER PRIMARY KEY makes SQLite assign the row id on insert, and addNote
     * returns that id.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE +
                    " (" + ID + " INTEGER PRIMARY KEY " +
                    "," + BODY + " TEXT " +
                    "," + DATE + " INTEGER " +
                    ")";
    public static final String COMMA = ",";


    public static List<NoteDetail> getAllNote() {
        List<NoteDetail> listNote = new ArrayList<>();
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        // Rows come back newest first by date. On an empty table moveToFirst is false, so the
        // result is an empty list.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, DATE + " DESC ");
        if (cursor.moveToFirst()) {
            // Column positions are looked up once, before the loop, and reused for every row.
            int COLUMN_ID = cursor.getColumnIndex(ID);
            int COLUMN_BODY = cursor.getColumnIndex(BODY);
            int COLUMN_DATE = cursor.getColumnIndex(DATE);
            do {
                NoteDetail note = new NoteDetail();
                note.id = cursor.getInt(COLUMN_ID);
                note.body = cursor.getString(COLUMN_BODY);
                note.date = cursor.getLong(COLUMN_DATE);

                listNote.add(note);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listNote;
    }

    public static long addNote(NoteDetail noteDetail) {
        ContentValues values = new ContentValues();
        values.put(BODY, noteDetail.body);
        values.put(DATE, noteDetail.date);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return AppController.getInstance().getDBConnect().getWritableDatabase().insert(TABLE, null, values);
    }

    public static void updateNote(NoteDetail noteDetail) {
        ContentValues values = new ContentValues();
        values.put(BODY, noteDetail.body);
        values.put(DATE, noteDetail.date);
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        // Rewrites body and date of the row whose id matches. An unknown id updates no rows.
        db.update(TABLE, values, ID + " = ?", new String[]{String.valueOf(noteDetail.id)});
    }

    public static void deleteNote(NoteDetail note) {
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getWritableDatabase();
        db.delete(TABLE, ID + " = ?", new String[]{String.valueOf(note.id)});
    }

    public static NoteDetail getNoteById(int id) {
        NoteDetail note = null;
        SQLiteDatabase db = AppController.getInstance().getDBConnect().getReadableDatabase();
        // Returns null when no row has this id; otherwise the first matching row is copied into a
        // new NoteDetail.
        Cursor cursor = db.query(TABLE, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            int COLUMN_ID = cursor.getColumnIndex(ID);
            int COLUMN_BODY = cursor.getColumnIndex(BODY);
            int COLUMN_DATE = cursor.getColumnIndex(DATE);
            note = new NoteDetail();
            note.id = cursor.getInt(COLUMN_ID);
            note.body = cursor.getString(COLUMN_BODY);
            note.date = cursor.getLong(COLUMN_DATE);
        }
        cursor.close();
        return note;
    }
}
