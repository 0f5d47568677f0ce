package vn.talrolor.locker.image.model;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

/** One image of the gallery: its media store id, its file and when it was added. */
public class ImageEntry implements Serializable {
    public int imageId;
    public String path;
    public long dateAdded;
    public boolean isPicked = false;

    /** Reads the row that the cursor stands on, from the gallery's images table. */
    public static ImageEntry from(Cursor cursor) {
        ImageEntry entry = new ImageEntry();
        entry.imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        entry.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        entry.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        return entry;
    }
}
