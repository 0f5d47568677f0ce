package vn.talrolor.locker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.utils.FileUtils;
import vn.talrolor.locker.video.model.AlbumVideoEntry;
import vn.talrolor.locker.video.model.VideoEntry;

@RunWith(RobolectricTestRunner.class)
public class VideoVaultTest {

    private void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedVideoIsHiddenPlayedAndRestored() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        row.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        File clip = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3});
        }
        VideoEntry video = new VideoEntry(42, "clip.mp4", null, clip.getPath());
        AlbumVideoEntry album = new AlbumVideoEntry(1, "Movies");
        album.addVideo(video);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPickerActivity.class).putExtra("album", album);
        Activity picker = Robolectric.buildActivity(VideoPickerActivity.class, intent).setup().get();
        ((ListView) picker.findViewById(R.id.list_album)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.done).performClick();
        accept();
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ArrayList<VideoEntry> hidden = VideoHelper.getAllItemVideo();
        assertEquals(1, hidden.size());
        assertFalse(clip.exists());
        assertEquals(FileUtils.fillPrivateVideoPath("42"), hidden.get(0).path);
        assertEquals(0, resolver.query(uri, null, null, null, null).getCount());

        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        FragmentVideoPrivateTab tab = (FragmentVideoPrivateTab) videos.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) tab.getView().findViewById(R.id.list_private_album);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getHeight() > 0 && list.getChildCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(hidden.get(0).path, shadowOf((VideoView) player.videoView).getVideoPath());

        shadowOf(videos).clickMenuItem(R.id.ic_action_option_select);
        list.performItemClick(null, 0, 0);
        tab.getView().findViewById(R.id.export).performClick();
        accept();
        assertTrue(VideoHelper.getAllItemVideo().isEmpty());
        assertFalse(new File(hidden.get(0).path).exists());
    }

    @Test
    public void albumsStayWhenTheLoaderHandsBackItsReadCursor() {
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[]{"_id", "_display_name", "_data",
                "date_modified", "duration", "_size", "bucket_id", "bucket_display_name"});
        rows.addRow(new Object[]{1, "clip.mp4", "/sdcard/Movies/clip.mp4", 10, 1000, 3, 7, "Movies"});
        videos.onLoadFinished(null, rows);
        videos.onLoadFinished(null, rows);
        assertEquals(1, videos.getListAlbums().size());
    }

    @Test
    public void videoThatFailsToMoveOutStaysHidden() {
        VideoEntry video = new VideoEntry(43, "gone.mp4", null, FileUtils.fillPrivateVideoPath("43"));
        VideoHelper.addItemVideo(video);
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class).setup().get();
        FragmentVideoPrivateTab tab = (FragmentVideoPrivateTab) videos.getSupportFragmentManager().getFragments().get(0);
        shadowOf(videos).clickMenuItem(R.id.ic_action_option_select);
        ((ListView) tab.getView().findViewById(R.id.list_private_album)).performItemClick(null, 0, 0);
        tab.getView().findViewById(R.id.export).performClick();
        accept();
        assertEquals(1, VideoHelper.getAllItemVideo().size());
    }
}
