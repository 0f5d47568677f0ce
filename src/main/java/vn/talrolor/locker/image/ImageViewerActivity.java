/*
 * Loads every locked image from the database and pages through them full screen. It opens at the
 * "position" extra, or 0 when that is absent, and each page shows the file at the path rebuilt
 * from the stored private name.
 */
package vn.talrolor.locker.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.image.model.PrivateImageEntry;
import vn.talrolor.locker.utils.FileUtils;

public class ImageViewerActivity extends AppCompatActivity {
    ViewPager viewpager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // The list is in getAllItemImage's newest-first order, so the incoming position must index
        // that same order.
        ArrayList<PrivateImageEntry> list = ImageHelper.getAllItemImage();

        viewpager = (ViewPager) findViewById(R.id.viewpager);

        viewpager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(),list));

        int position = getIntent().getIntExtra("position",0);

        // false jumps straight to the page without a scroll animation.
        viewpager.setCurrentItem(position, false);



    }

    /**
     * A state-saving pager adapter keeps only pages near the current one alive, which suits a list
     * that can be long.
     */
    static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PrivateImageEntry> list;

        public ImagePagerAdapter(FragmentManager fm,ArrayList<PrivateImageEntry> mList) {
            super(fm);
            list=mList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            FragmentImageViewer fragment = new FragmentImageViewer();
            // Rebuilds the file path from privatename the same way ImagePickerActivity did when it
            // moved the file.
            fragment.setAsset(FileUtils.fillPrivateImagePath(list.get(position).privatename));
            return fragment;
        }

    }
}
