package vn.talrolor.locker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import vn.talrolor.locker.AppController;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void listDatesShowTheHourTodayAndTheDayBefore() {
        long now = System.currentTimeMillis();
        assertTrue(DateUtils.convertTime(now).matches("\\d\\d:\\d\\d"));
        assertTrue(DateUtils.convertTime(now - 400L * 24 * 3600 * 1000).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertEquals("1:05", DateUtils.convertDuration(65));
        assertEquals("1:00:05", DateUtils.convertDuration(3605));
    }

    @Test
    public void hiddenFilesLiveInThePrivateFolders() {
        assertEquals(new File(AppController.imageDirectory, "x1").getPath(), FileUtils.fillPrivateImagePath("x1"));
        assertEquals(new File(AppController.videoDirectory, "v1").getPath(), FileUtils.fillPrivateVideoPath("v1"));
        assertEquals("1.5 KB", StringUtils.convertByteCount(1536));
        assertEquals("12 B", StringUtils.convertByteCount(12));
    }
}
