/*
 * An accessibility service that keeps the default launcher package and a session list of locked
 * packages already sent to the unlock screen. checkListApp takes the foreground package and opens
 * UnlockAppActivity the first time a package stored by ApplockHelper comes forward. It adds that
 * package to the session so it is not prompted again, and clears the session when the launcher
 * comes forward. onStartCommand receives the unlock outcome: a fail removes the package so it will
 * be prompted again, while a pass leaves it in the session. onServiceConnected limits delivered
 * events to window state changes.
 */
package vn.talrolor.locker.applock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

public class AppHandleService extends AccessibilityService {

    public static final String ACTION_PASS = "vn.talrolor.locker.applock.action.PASS";
    public static final String ACTION_FAIL = "vn.talrolor.locker.applock.action.FAIL";

    ActivityManager mActivityManager;

    /**
     * This is the app's own package, which checkListApp skips so that its own unlock screen never
     * triggers a prompt.
     */
    String appPackage;
    String launcherPackage;

    /**
     * Holds locked packages already sent to the unlock screen in this session. checkListApp fills
     * it, and it is emptied one package at a time on failure or all at once at the home screen.
     */
    ArrayList<String> sessionPackage;

    @Override
    public void onCreate() {
        super.onCreate();
        mActivityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        appPackage = getApplicationContext().getPackageName();
        launcherPackage = getLauncherPackage();
        sessionPackage = new ArrayList<String>();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        checkListApp(String.valueOf(event.getPackageName()));
    }

    /**
     * Finds which app answers the HOME intent, that is the default launcher. It is read once in
     * onCreate and kept for the service's lifetime.
     */
    private String getLauncherPackage() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (ACTION_PASS.equals(action)) {
            Log.v("XMOB", "ACTION_PASS");
        } else if (ACTION_FAIL.equals(action)) {
            Log.v("XMOB", "ACTION_FAIL");
            // Dropping the failed package from the session means checkListApp launches the unlock
            // screen again the next time that package comes to the foreground.
            String failPackage = intent.getStringExtra("package");
            if (sessionPackage.contains(failPackage)) {
                sessionPackage.remove(failPackage);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void checkListApp(String activePackage) {

        if (!activePackage.equals(appPackage)) {
            ArrayList<String> lockedPackages = ApplockHelper
                    .getAllItemApplock();
            if (lockedPackages != null) {
                for (String lockPackage : lockedPackages) {
                    if (activePackage.equals(lockPackage)) {
                        // The package is added before the unlock screen is launched, so repeated
                        // window events for the same package do not open it twice.
                        if (!sessionPackage.contains(lockPackage)) {
                            Log.v("XMOB", "Start track pack : " + lockPackage);
                            sessionPackage.add(lockPackage);

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // NEW_TASK is required to start an activity from a service context
                            // rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ComponentName cn = new ComponentName(this, UnlockAppActivity.class);
                            intent.setComponent(cn);
                            intent.putExtra("package", lockPackage);
                            startActivity(intent);
                        }
                        // Returning on a match skips the launcher check below, since a locked
                        // package is never the launcher.
                        return;
                    }
                }
                // Returning to the home screen ends the unlocked session
                try {
                    // Example: the session holds two packages and the launcher comes forward; both
                    // are cleared, so each prompts again the next time it is opened.
                    if (launcherPackage.equals(activePackage)) {
                        sessionPackage.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
        Log.v("XMOB", "onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        Log.v("XMOB", "onServiceConnected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Events of the same type are delivered at most once every 100 ms.
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

}
