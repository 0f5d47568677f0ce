package vn.talrolor.locker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.about.AboutActivity;
import vn.talrolor.locker.applock.ApplockActivity;
import vn.talrolor.locker.browser.WebActivity;
import vn.talrolor.locker.image.ImageActivity;
import vn.talrolor.locker.intro.HelpActivity;
import vn.talrolor.locker.note.NoteEditActivity;
import vn.talrolor.locker.recovery.RecoveryActivity;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.video.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsPartAndThatScreenStarts() throws Exception {
        AppController.getInstance().setPassword("1234");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.main_image, R.id.main_video, R.id.main_browser, R.id.main_note, R.id.main_smscall,
                R.id.main_applock, R.id.main_recovery, R.id.main_about, R.id.main_help};
        Class<?>[] screens = {ImageActivity.class, VideoActivity.class, WebActivity.class, NoteEditActivity.class,
                SecuritySmsCallActivity.class, ApplockActivity.class, RecoveryActivity.class, AboutActivity.class,
                HelpActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            ShadowLooper.idleMainLooper();
            assertNotNull(screen.getWindow().getDecorView());
        }
    }
}
