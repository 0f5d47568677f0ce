/*
 * Entry screen that chooses between first-time setup and password checking: with no stored
 * password it shows FragmentIntroStart and asks for storage access, otherwise it shows
 * FragmentIntroSetPassword directly. Once storage access is held, it prepares the app directory
 * and tries a backup restore, and a matching restore result swaps in the password fragment. The
 * app language is applied before any layout is inflated.
 */
package vn.talrolor.locker.intro;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import java.util.Locale;

import vn.talrolor.locker.AppBackup;
import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.PermissionHelper;
import vn.talrolor.locker.R;

public class IntroActivity extends AppCompatActivity {
    /**
     * 123 fits the byte range and is widened to int when used as a permission request code, so the
     * comparison in onRequestPermissionsResult still matches.
     */
    private static final byte REQUEST_CODE_READ_WRITE_STORAGE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the locale before setContentView makes the inflated layout use strings for the
        // chosen language.
        setLocale();
        setContentView(R.layout.activity_intro);
        if (AppController.getInstance().getPassword() == null) { //No password set,then go here
            AppTracker.trackerScreen("IntroActivity~create_password");
            replaceContent(new FragmentIntroStart(), false);
            checkReadWritePermission();
        } else { //Password is set, then go to check password
            AppTracker.trackerScreen("IntroActivity~checkout_password");
            replaceContent(new FragmentIntroSetPassword(), false);
        }
    }

    private void checkReadWritePermission() {
        if (!PermissionHelper.hasReadPermission(this)) { //Do not have Read-Write permission
            // The rationale dialog appears only after an earlier denial; a first request goes
            // straight to the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showExplainPermission();
            } else {
                PermissionHelper.grantReadWritePermission(this, REQUEST_CODE_READ_WRITE_STORAGE);
            }
        } else {  //Already Read-Write permission
            checkBackupData();
        }
    }

    /**
     * If user does not grant R-W permission
     * show dialog explaining it
     */
    private void showExplainPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.dialog_permission_deny_title);
        builder.setMessage(R.string.dialog_permission_deny_message);
        builder.setPositiveButton(R.string.button_grant, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.grantReadWritePermission(IntroActivity.this, REQUEST_CODE_READ_WRITE_STORAGE);
            }
        });
        builder.setNegativeButton(R.string.button_exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The dialog cannot be dismissed, so the user must either request the permission again or
        // close the app.
        builder.setCancelable(false);
        builder.show();
    }

    private void checkBackupData() {
        AppController.getInstance().setupDirectory();
        // Only a full restore swaps in the password fragment; any other result leaves
        // FragmentIntroStart in place.
        if (AppBackup.restore(this) == AppBackup.RESTORE_FULL) { //Backup data available
            AppTracker.trackerScreen("IntroActivity~backup_data");
            replaceContent(new FragmentIntroSetPassword(), false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_READ_WRITE_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the explanation again, so setup loops until access is granted or the user
            // exits.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBackupData();
            } else {
                showExplainPermission();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Set app language.
     */
    public void setLocale() {
        String lang = AppController.getInstance().getLocale();
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The shared Resources configuration is changed in place, so the new locale affects later
        // resource lookups through this Resources object.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * @param f                Fragment want to open
     * @param addToBackStack Reversable or not
     */
    public void replaceContent(Fragment f, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // Without the back stack, the commit uses commitAllowingStateLoss, which does not
            // throw if called after the activity's state has been saved.
            ft.replace(R.id.container, f).addToBackStack(null).commit();
        } else {
            ft.replace(R.id.container, f).commitAllowingStateLoss();
        }
    }
}
