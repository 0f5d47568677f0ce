/*
 * A screen for choosing which installed apps are locked. onCreate splits the non-system apps into
 * listLockedApp and listUnlockApp according to whether ApplockHelper stores their package. Two
 * tabs show these lists through FragmentAppLocked and FragmentAppUnlock, which read the public
 * lists directly. lockApp and unlockApp move picked items between the lists, update the database,
 * and call updateViewPager so both tabs are rebuilt. The tabs are shown only while
 * AppHandleService is enabled in the system accessibility settings; otherwise a prompt opens those
 * settings and the check runs again on return.
 */
package vn.talrolor.locker.applock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.R;
import vn.talrolor.locker.applock.model.AppDetail;

public class ApplockActivity extends AppCompatActivity {

    private static final String LOGTAG = "XMOB";
    private List<ApplicationInfo> listPackages;
    /**
     * These lists are shared by reference with the fragments' adapters, and the index positions
     * passed to lockApp and unlockApp refer to them.
     */
    public List<AppDetail> listLockedApp;
    public List<AppDetail> listUnlockApp;
    private Toolbar toolbar;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.applock_title);

        listPackages = getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);

        listLockedApp = new ArrayList<AppDetail>();
        listUnlockApp = new ArrayList<AppDetail>();
        List<String> listBlockPackage = ApplockHelper.getAllItemApplock();
        for (ApplicationInfo app : listPackages) {

            // FLAG_SYSTEM is the lowest bit, so this test keeps only apps without it and leaves
            // system apps out of both lists.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                AppDetail detail = new AppDetail();
                detail.ispick = false;
                detail.appinfo = app;
                detail.apppackage = app.packageName;
                // Membership is read once from the database here. Later changes go through lockApp
                // and unlockApp, which keep the lists and the table in step.
                if (listBlockPackage.contains(app.packageName)) {
                    detail.islock = true;
                    listLockedApp.add(detail);
                } else {
                    detail.islock = false;
                    listUnlockApp.add(detail);
                }
            }
        }

        Log.v(LOGTAG, "Lock size: " + listLockedApp.size() + " - Unlock : "
                + listUnlockApp.size());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        accessibilitySetting = findViewById(R.id.accessibility_checker_layout);
        accessibilityEnable = (Button) findViewById(R.id.accessibility_enable);

        accessibilityEnable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        // This runs after the pager is set up, since it only toggles the visibility of views
        // already in place.
        checkAccessibility();
    }

    View accessibilitySetting;
    Button accessibilityEnable;

    /**
     * Exactly one of the tabs or the settings prompt is visible, never both.
     */
    private void checkAccessibility() {
        if (isAccessibilityEnabled()) {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            accessibilitySetting.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            accessibilitySetting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the accessibility settings screen opened above. On return the state is
        // read again, so enabling the service reveals the tabs.
        if (requestCode == 0) {
            checkAccessibility();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        String[] listTitle;

        public ViewPagerAdapter(AppCompatActivity activity) {
            super(activity.getSupportFragmentManager());
            listTitle = activity.getResources().getStringArray(
                    R.array.applock_tab_list);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the locked list, which is why lockApp selects tab 0 after locking.
            return position == 0 ? new FragmentAppLocked()
                    : new FragmentAppUnlock();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged drop and re-add both pages,
            // so the fragments rebuild their views and adapters from the updated lists.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle[position];
        }
    }

    public void updateViewPager() {
        adapter.notifyDataSetChanged();
        tabLayout.invalidate();
    }

    public void lockApp(List<Integer> listUnlockAppIndex) {
        if (listUnlockAppIndex != null) {
            // The indices are walked from the end so that removing one item does not shift the
            // ones still to be removed; this needs the index list in ascending order. Example:
            // picks [1, 3] remove index 3 first, then index 1; in the other order the item at 3
            // would already have moved to 2.
            for (int i = listUnlockAppIndex.size() - 1; i >= 0; i--) {
                AppDetail itemLock = listUnlockApp.remove(listUnlockAppIndex
                        .get(i).intValue());
                listLockedApp.add(itemLock);
                itemLock.islock = true;
                // The pick is cleared so the moved item shows as unselected in its new tab.
                itemLock.ispick = false;

                // addItemApplock skips packages already stored, so repeating the call adds no
                // duplicate row.
                ApplockHelper.addItemApplock(itemLock.apppackage);
            }
        }
        updateViewPager();
        // Switches to the locked tab so the newly locked apps are visible.
        tabLayout.getTabAt(0).select();

    }

    public void unlockApp(List<Integer> listLockAppIndex) {
        if (listLockAppIndex != null) {
            // Uses the same end-first order as lockApp, for the same reason.
            for (int i = listLockAppIndex.size() - 1; i >= 0; i--) {
                AppDetail itemLock = listLockedApp.remove(listLockAppIndex
                        .get(i).intValue());
                listUnlockApp.add(itemLock);
                itemLock.islock = false;
                itemLock.ispick = false;
                ApplockHelper.deleteApplock(itemLock.apppackage);
            }
        }
        updateViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when global accessibility is on and this app's AppHandleService appears in
     * the list of enabled services.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        // Entries in the enabled-services setting have the form package/ClassName, so this string
        // is built the same way to compare against them.
        final String ACCESSIBILITY_SERVICE_NAME = getPackageName() + "/"
                + AppHandleService.class.getCanonicalName();
        boolean accessibilityFound = false;
        try {
            // If the setting is missing, the value stays 0 and the service is treated as disabled.
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d("XMOB", "ACCESSIBILITY: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("XMOB",
                    "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        if (accessibilityEnabled == 1) {
            Log.d("XMOB", "***ACCESSIBILIY IS ENABLED***: ");
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Log.d("XMOB", "Setting: " + settingValue);
            if (settingValue != null) {
                // The setting is a colon-separated list. For example, 'a/b.C:d/e.F' yields 'a/b.C'
                // and then 'd/e.F', and each is compared without regard to case.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d("XMOB", "Setting: " + accessibilityService);
                    if (accessibilityService
                            .equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
                        Log.d("XMOB",
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }

            Log.d("XMOB", "***END***");
        } else {
            Log.d("XMOB", "***ACCESSIBILIY IS DISABLED***");
        }

        return accessibilityFound;

    }
}
