/*
 * Shows the five-page tutorial in a swipeable pager with a dot indicator; next moves forward one
 * page, and pass, or next on the last page, closes the activity.
 */
package vn.talrolor.locker.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import me.relex.circleindicator.CircleIndicator;

import vn.talrolor.locker.R;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    ViewPager viewpager;
    CircleIndicator indicator;
    TextView pass;
    TextView next;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.pager_indicator);
        pass = (TextView) findViewById(R.id.pass);
        next = (TextView) findViewById(R.id.next);

        pass.setOnClickListener(this);
        next.setOnClickListener(this);

        // FragmentPagerAdapter builds each page once through getItem and keeps it in the fragment
        // manager, so pages are created as the pager reaches them.
        viewpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pass:
                passOver();
                break;
            case R.id.next:
                // Index 4 is the last page because getCount returns 5, so changing the page count
                // means changing this bound too.
                if (viewpager.getCurrentItem() != 4) {
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                } else {
                    passOver();
                }
                break;
        }
    }

    /**
     * Skipping only finishes this activity and returns to whatever screen launched it.
     */
    public void passOver() {
        finish();
    }

    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentIntro.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must match the five positions handled by FragmentIntro.getTutTitle and getTutImage.
            return 5;
        }
    }
}
