package vn.talrolor.locker.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.image.ImageHelper;
import vn.talrolor.locker.image.model.ImageEntry;
import vn.talrolor.locker.image.model.PrivateImageEntry;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    private void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 300 && view.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void filesNoRecordKnowsAreFoundAndRestored() throws Exception {
        AppController.getInstance().setupDirectory();
        File lost = new File(AppController.imageDirectory, "lost");
        File lostVideo = new File(AppController.videoDirectory, "9");
        assertTrue(lost.createNewFile() && lostVideo.createNewFile());
        PrivateImageEntry known = new PrivateImageEntry(new ImageEntry());
        ImageHelper.addItemImage(known);
        assertTrue(new File(AppController.imageDirectory, known.privatename).createNewFile());

        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        recovery.findViewById(R.id.recovery_scan_button).performClick();
        waitFor(recovery.findViewById(R.id.recovery_scan_result_layout), View.VISIBLE);
        assertEquals(1, ((RecyclerView) recovery.findViewById(R.id.recovery_list_image)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) recovery.findViewById(R.id.recovery_list_video)).getAdapter().getItemCount());

        recovery.findViewById(R.id.recovery_restore_button).performClick();
        for (int i = 0; i < 300 && lost.exists(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(lost.exists());
        assertTrue(new File(AppController.imageDirectory, known.privatename).exists());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(new File(pictures, "Locker"), "lost.jpg").exists());
    }

    @Test
    public void aFileThatCannotBeRestoredIsReportedAndTheRestGoOn() throws Exception {
        AppController.getInstance().setupDirectory();
        File stuck = new File(AppController.imageDirectory, "stuck");
        File lostVideo = new File(AppController.videoDirectory, "1");
        assertTrue(stuck.createNewFile() && lostVideo.createNewFile());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(new File(pictures, "Locker"), "stuck.jpg").mkdirs());

        RecoveryActivity recovery = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        recovery.findViewById(R.id.recovery_scan_button).performClick();
        waitFor(recovery.findViewById(R.id.recovery_scan_result_layout), View.VISIBLE);
        recovery.findViewById(R.id.recovery_restore_button).performClick();
        for (int i = 0; i < 300 && lostVideo.exists(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(lostVideo.exists());
        assertTrue(stuck.exists());
        ShadowLooper.idleMainLooper();
        assertEquals(recovery.getString(R.string.recovery_restore_fail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
