package vn.talrolor.locker.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;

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

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.image.model.AlbumEntry;
import vn.talrolor.locker.image.model.ImageEntry;
import vn.talrolor.locker.image.model.PrivateImageEntry;
import vn.talrolor.locker.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ImageVaultTest {

    private ImagePickerActivity openAlbum(File photo) throws Exception {
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEntry image = new ImageEntry();
        image.imageId = 7;
        image.path = photo.getPath();
        AlbumEntry album = new AlbumEntry(1, "Camera");
        album.addPhoto(image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class).putExtra("album", album);
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
    }

    @Test
    public void pickedImageIsHiddenThenRestored() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        ImagePickerActivity picker = openAlbum(photo);
        GridView grid = (GridView) picker.findViewById(R.id.grid_album);
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.item_image_pick)).getDrawable());
        picker.findViewById(R.id.done).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<PrivateImageEntry> hidden = ImageHelper.getAllItemImage();
        assertEquals(1, hidden.size());
        assertFalse(photo.exists());
        assertTrue(new File(FileUtils.fillPrivateImagePath(hidden.get(0).privatename)).exists());

        ImageActivity images = Robolectric.buildActivity(ImageActivity.class).setup().get();
        FragmentImagePrivateTab tab = (FragmentImagePrivateTab) images.getSupportFragmentManager().getFragments().get(0);
        shadowOf(images).clickMenuItem(R.id.ic_action_option_select);
        GridView privateGrid = (GridView) tab.getView().findViewById(R.id.grid_private_album);
        ShadowLooper.idleMainLooper();
        assertTrue(privateGrid.getHeight() > 0 && privateGrid.getChildCount() == 1);
        privateGrid.performItemClick(null, 0, 0);
        tab.getView().findViewById(R.id.export).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(photo.exists());
        assertTrue(ImageHelper.getAllItemImage().isEmpty());
    }

    @Test
    public void hiddenImageOpensInTheViewer() throws Exception {
        ImagePickerActivity picker = openAlbum(new File(Environment.getExternalStorageDirectory(), "DCIM/c.png"));
        ((GridView) picker.findViewById(R.id.grid_album)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.done).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ImageActivity images = Robolectric.buildActivity(ImageActivity.class).setup().get();
        FragmentImagePrivateTab tab = (FragmentImagePrivateTab) images.getSupportFragmentManager().getFragments().get(0);
        ((GridView) tab.getView().findViewById(R.id.grid_private_album)).performItemClick(null, 0, 0);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(images).getNextStartedActivity()).setup().get();
        ImageView page = (ImageView) viewer.getSupportFragmentManager().getFragments().get(0).getView();
        for (int i = 0; i < 100 && page.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(page.getDrawable());
    }

    @Test
    public void imageThatFailsToMoveOutStaysHidden() throws Exception {
        ImagePickerActivity picker = openAlbum(new File(Environment.getExternalStorageDirectory(), "DCIM/d.png"));
        ((GridView) picker.findViewById(R.id.grid_album)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.done).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(FileUtils.fillPrivateImagePath(ImageHelper.getAllItemImage().get(0).privatename)).delete());

        ImageActivity images = Robolectric.buildActivity(ImageActivity.class).setup().get();
        FragmentImagePrivateTab tab = (FragmentImagePrivateTab) images.getSupportFragmentManager().getFragments().get(0);
        shadowOf(images).clickMenuItem(R.id.ic_action_option_select);
        ((GridView) tab.getView().findViewById(R.id.grid_private_album)).performItemClick(null, 0, 0);
        tab.getView().findViewById(R.id.export).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ImageHelper.getAllItemImage().size());
    }

    @Test
    public void albumsStayWhenTheLoaderHandsBackItsReadCursor() {
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class).setup().get();
        android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[]{"_id", "_data", "date_added", "bucket_id", "bucket_display_name"});
        rows.addRow(new Object[]{1, "/sdcard/DCIM/a.jpg", 10, 5, "Camera"});
        images.onLoadFinished(null, rows);
        images.onLoadFinished(null, rows);
        assertEquals(1, images.getListAlbums().size());
    }

    @Test
    public void nothingPickedHidesNothing() throws Exception {
        ImagePickerActivity picker = openAlbum(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"));
        picker.findViewById(R.id.done).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ImageHelper.getAllItemImage().isEmpty());
    }
}
