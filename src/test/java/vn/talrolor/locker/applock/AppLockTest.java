package vn.talrolor.locker.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.accessibility.AccessibilityEvent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.applock.model.AppDetail;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String GAME = "com.example.game";
    private static final String LAUNCHER = "com.example.launcher";

    @Before
    public void device() {
        AppController.getInstance().setPassword("1234");
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private void foreground(AppHandleService service, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    private ActivityController<UnlockAppActivity> type(Intent unlock, String digits) {
        ActivityController<UnlockAppActivity> controller = Robolectric.buildActivity(UnlockAppActivity.class, unlock).setup();
        UnlockAppActivity activity = controller.get();
        for (char digit : digits.toCharArray()) {
            int id = digit == '0' ? R.id.button_0
                    : activity.getResources().getIdentifier("button" + digit, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.accept).performClick();
        return controller;
    }

    @Test
    public void lockedAppAsksForThePasswordWhenItComesForward() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "vn.talrolor.locker/" + AppHandleService.class.getName());
        ApplockActivity applock = Robolectric.buildActivity(ApplockActivity.class).setup().get();
        for (Fragment tab : applock.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentAppUnlock) {
                ListView list = (ListView) tab.getView().findViewById(R.id.list_app);
                for (int i = 0; i < list.getCount(); i++) {
                    if (GAME.equals(((AppDetail) list.getItemAtPosition(i)).apppackage)) {
                        list.performItemClick(null, i, i);
                    }
                }
                tab.getView().findViewById(R.id.lock_app).performClick();
            }
        }
        assertTrue(ApplockHelper.containItemApplock(GAME));

        AppHandleService service = Robolectric.buildService(AppHandleService.class).create().get();
        foreground(service, GAME);
        Intent unlock = shadowOf(service).getNextStartedActivity();
        assertEquals(UnlockAppActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(GAME, unlock.getStringExtra("package"));
        foreground(service, GAME);
        assertNull(shadowOf(service).getNextStartedActivity());

        ActivityController<UnlockAppActivity> right = type(unlock, "1234");
        assertTrue(right.get().isFinishing());
        right.pause().stop().destroy();
        Intent pass = shadowOf(right.get()).getNextStartedService();
        assertEquals(AppHandleService.ACTION_PASS, pass.getAction());
        assertEquals(GAME, pass.getStringExtra("package"));
        foreground(service, LAUNCHER);
        foreground(service, GAME);
        assertEquals(UnlockAppActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordKeepsTheLockAndLeavingReportsFailure() {
        Intent unlock = new Intent(RuntimeEnvironment.getApplication(), UnlockAppActivity.class).putExtra("package", GAME);
        ActivityController<UnlockAppActivity> wrong = type(unlock, "9999");
        UnlockAppActivity activity = wrong.get();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.applock_enter_password_wrong),
                ((EditText) activity.findViewById(R.id.password)).getHint().toString());

        wrong.recreate();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedService());
        activity = wrong.get();
        activity.findViewById(R.id.button_back).performClick();
        wrong.pause().stop().destroy();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(AppHandleService.ACTION_FAIL, shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void unlockingRemovesTheAppFromTheLockedList() {
        ApplockHelper.addItemApplock(GAME);
        ApplockActivity applock = Robolectric.buildActivity(ApplockActivity.class).setup().get();
        assertEquals(GAME, applock.listLockedApp.get(0).apppackage);
        assertEquals("Locked", ((TabLayout) applock.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        applock.unlockApp(java.util.Collections.singletonList(0));
        assertFalse(ApplockHelper.containItemApplock(GAME));
        assertTrue(applock.listLockedApp.isEmpty());
    }
}
