package vn.talrolor.locker.smscall;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.calllog.FragmentCallLog;
import vn.talrolor.locker.smscall.contact.FragmentPrivateContact;
import vn.talrolor.locker.smscall.smsprivate.FragmentPrivateMessage;

/**
 * Private SMS and calls: the private messages, private contacts and private call log as three
 * tabs. A tab asks for its pages to be rebuilt through refreshPager once private data changed.
 */
public class SecuritySmsCallActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        AppTracker.trackerScreen(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.main_smscall);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Rebuilds every page with fresh data and shows the given tab.
     */
    public void refreshPager(int page) {
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        final int[] titles = {R.string.smscall_tab_message, R.string.smscall_tab_contact, R.string.smscall_tab_calllog};

        ViewPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new FragmentPrivateMessage();
            else if (position == 1)
                return new FragmentPrivateContact();
            return new FragmentCallLog();
        }

        @Override
        public long getItemId(int position) {
            // A new id for each rebuild, so refreshPager makes fresh fragments instead of reusing
            // the stored ones.
            return position + 3L * rebuilds;
        }

        @Override
        public void notifyDataSetChanged() {
            rebuilds++;
            super.notifyDataSetChanged();
        }

        int rebuilds;

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
