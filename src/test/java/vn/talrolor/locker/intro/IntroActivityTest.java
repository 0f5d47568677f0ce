package vn.talrolor.locker.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.image.ImageActivity;
import vn.talrolor.locker.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** Starts the activity that the manifest names as the launcher, as Android does. */
    private Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(IntroActivity.class.getName(), launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            int id = digit == '0' ? R.id.button_0
                    : activity.getResources().getIdentifier("button" + digit, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.accept).performClick();
    }

    private void assertStarted(Activity activity, Class<?> next) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunSetsPasswordThenOpensMain() {
        Activity activity = launch();
        assertTrue(shown(activity) instanceof FragmentIntroStart);

        activity.findViewById(R.id.start).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof FragmentIntroSetPassword);

        type(activity, "1234");
        type(activity, "1243");
        assertNull(AppController.getInstance().getPassword());
        assertEquals(activity.getString(R.string.intro_enenter_password_wrong),
                ((EditText) activity.findViewById(R.id.password)).getHint().toString());

        type(activity, "1234");
        assertEquals("1234", AppController.getInstance().getPassword());
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void setPasswordIsAskedForBeforeMain() {
        AppController.getInstance().setPassword("4321");
        Activity activity = launch();
        assertTrue(shown(activity) instanceof FragmentIntroSetPassword);
        assertEquals(View.GONE, activity.findViewById(R.id.password_recovery).getVisibility());

        type(activity, "12");
        type(activity, "1111");
        assertEquals(activity.getString(R.string.intro_enter_password_wrong),
                ((EditText) activity.findViewById(R.id.password)).getHint().toString());
        assertTrue(!activity.isFinishing());

        type(activity, "4321");
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void backupTakenOnLeavingTheVaultIsRestoredOnANewInstall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppController.getInstance().setPassword("4321");
        AppController.getInstance().getPreference().edit()
                .putStringSet("picked", new java.util.HashSet<>(java.util.Arrays.asList("a", "b"))).commit();
        Robolectric.buildActivity(ImageActivity.class).setup().pause();
        AppController.getInstance().getPreference().edit().clear().commit();

        Activity activity = launch();
        assertTrue(shown(activity) instanceof FragmentIntroSetPassword);
        assertEquals("4321", AppController.getInstance().getPassword());
        assertEquals(2, AppController.getInstance().getPreference().getStringSet("picked", null).size());
    }
}
