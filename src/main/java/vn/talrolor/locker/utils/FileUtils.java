package vn.talrolor.locker.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.image.model.PrivateImageEntry;
import vn.talrolor.locker.video.model.VideoEntry;

/**
 * Moves files into the private folders of AppController and back out to public storage, where
 * the media scanner lists them in the gallery again.
 */
public class FileUtils {

    private static final String PUBLIC_FOLDER = "Locker";

    public static String fillPrivateImagePath(String privateName) {
        return new File(AppController.imageDirectory, privateName).getPath();
    }

    public static String fillPrivateVideoPath(String privateName) {
        return new File(AppController.videoDirectory, privateName).getPath();
    }

    /** Renames from to to, or copies and deletes it where a rename can't cross the folders. */
    public static void moveFile(String from, String to) throws IOException {
        File source = new File(from);
        File target = new File(to);
        target.getParentFile().mkdirs();
        if (!source.renameTo(target)) {
            copyFile(source, target);
            source.delete();
        }
    }

    /**
     * Removes the file's rows from the gallery's media store, each by its own item URI, and the file
     * if it is still there. A store that refuses the delete throws SecurityException; the file is
     * gone from the gallery's folder either way, so that is not an error.
     */
    public static void deleteFileFromMediaStore(ContentResolver resolver, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(files, cursor.getLong(0)), null, null);
            }
        } catch (SecurityException e) {
            Log.w("XMOB", "media store kept " + file);
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /** Puts a private image back where it was taken from. */
    public static void publicImageFromPrivate(Context context, PrivateImageEntry entry) throws IOException {
        moveToPublic(context, new File(fillPrivateImagePath(entry.privatename)), new File(entry.image.path));
    }

    /** Puts a private video into the public movies folder under its name. */
    public static void publicVideoFromPrivate(Context context, VideoEntry video) throws IOException {
        moveToPublic(context, new File(video.path), publicFile(Environment.DIRECTORY_MOVIES, video.name));
    }

    /** Puts a private image file that no record knows into the public pictures folder. */
    public static void restoreImage(Context context, File file) throws IOException {
        moveToPublic(context, file, publicFile(Environment.DIRECTORY_PICTURES, file.getName() + ".jpg"));
    }

    /** Puts a private video file that no record knows into the public movies folder. */
    public static void restoreVideo(Context context, File file) throws IOException {
        moveToPublic(context, file, publicFile(Environment.DIRECTORY_MOVIES, file.getName() + ".mp4"));
    }

    private static File publicFile(String type, String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(type), PUBLIC_FOLDER), name);
    }

    private static void moveToPublic(Context context, File from, File to) throws IOException {
        moveFile(from.getPath(), to.getPath());
        MediaScannerConnection.scanFile(context, new String[]{to.getPath()}, null, null);
    }

    private static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
