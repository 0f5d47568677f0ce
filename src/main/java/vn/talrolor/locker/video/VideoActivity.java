/*
 * Hosts the two video tabs and builds, from MediaStore, the album list that the picker tab
 * browses. onCreate starts a CursorLoader over all external videos, newest modified first. When it
 * finishes, each row becomes a VideoEntry grouped under its bucket in listAlbums, and a new pager
 * adapter is installed so the tabs are rebuilt. listAlbums is shared with the picker tab through
 * getListAlbums and is cleared and refilled on every load. Every pause triggers AppBackup.backup.
 */
package vn.talrolor.locker.video;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;

import vn.talrolor.locker.AppBackup;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.video.model.AlbumVideoEntry;
import vn.talrolor.locker.video.model.VideoEntry;

public class VideoActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The only loader id that onCreateLoader recognises. Any other id gets a null loader.
     */
    private static final int URL_LOADER = 0;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<AlbumVideoEntry> listAlbums;
    /**
     * The wildcard projection returns every column of the video table, so the columns read by name
     * in onLoadFinished need no separate list.
     */
    private String[] PROJECTION = new String[]{"*"};
    private Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        AppTracker.trackerScreen(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.video_activity_title);
        // Starts empty, so the picker tab sees no albums until the first load finishes.
        listAlbums = new ArrayList<>();

        // If a loader with this id already exists, initLoader reuses it and delivers its last
        // result again instead of starting a new query.
        getSupportLoaderManager().initLoader(URL_LOADER, null, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Called at creation and again after every load. Installing a new adapter makes the pager
     * rebuild its pages from the current album list.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case URL_LOADER:
                Log.v("XMOB", "create Loader");
                // No selection, so all external videos are returned, newest DATE_MODIFIED first.
                // As a result videos are added to each album newest first, and albums are listed
                // in the order of their newest video.
                cursorLoader = new CursorLoader(this, URI, PROJECTION, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC ");
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (null != data) {
            Log.v("XMOB", "onLoad Finished");
            // Clearing first keeps a repeated delivery of the same cursor from duplicating albums
            // and videos.
            listAlbums.clear();
            // Column indices are looked up once, before the loop, rather than once per row.
            final int bucketNameColumn = data.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            final int bucketIdColumn = data.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            final int COLUMN_ID = data.getColumnIndex(MediaStore.Video.Media._ID);
            final int COLUMN_NAME = data.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            final int COLUMN_PATH = data.getColumnIndex(MediaStore.Video.Media.DATA);
            final int COLUMN_DATE_MODIFIED = data.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            final int COLUMN_DURATION = data.getColumnIndex(MediaStore.Video.Media.DURATION);
            final int COLUMN_SIZE = data.getColumnIndex(MediaStore.Video.Media.SIZE);
            // A reattached loader hands back the cursor it already read, so reading starts before
            // the first row again.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                VideoEntry videoEntry = new VideoEntry();
                videoEntry.id = data.getInt(COLUMN_ID);
                videoEntry.name = data.getString(COLUMN_NAME);
                videoEntry.path = data.getString(COLUMN_PATH);
                videoEntry.date_modified = data.getLong(COLUMN_DATE_MODIFIED);
                videoEntry.duration = data.getInt(COLUMN_DURATION);
                videoEntry.size = data.getLong(COLUMN_SIZE);
                int bucketId = data.getInt(bucketIdColumn);
                String bucketName = data.getString(bucketNameColumn);
                // Example: rows from buckets 7, 3, 7 give albums in the order [7, 3], with bucket
                // 7 holding two videos.
                AlbumVideoEntry albumEntry = popAlbumEntry(bucketId, bucketName);
                albumEntry.addVideo(videoEntry);
            }
            setupViewPager(viewPager);
        }
    }

    /**
     * Linear search by bucket id. It returns the existing album, or creates one, appends it and
     * returns it. An album keeps the name from the first row seen for its bucket.
     */
    private AlbumVideoEntry popAlbumEntry(int bucketId, String bucketName) {
        for (AlbumVideoEntry albumEntry : listAlbums) {
            if (albumEntry.id == bucketId) {
                return albumEntry;
            }
        }
        AlbumVideoEntry newAlbum = new AlbumVideoEntry(bucketId, bucketName);
        listAlbums.add(newAlbum);
        return newAlbum;
    }

    /**
     * Same search as popAlbumEntry but it never creates an album. It returns null when no album
     * has that bucket id.
     */
    private AlbumVideoEntry getAlbumEntryById(int bucketId) {
        for (AlbumVideoEntry albumEntry : listAlbums) {
            if (albumEntry.id == bucketId) {
                return albumEntry;
            }
        }
        return null;
    }


    /**
     * Position 0 is always the private tab and every other position is the picker tab. The count
     * is fixed at 2, so video_tab_list needs at least two titles.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        String[] listTitle;

        public ViewPagerAdapter(AppCompatActivity activity) {
            super(activity.getSupportFragmentManager());
            listTitle = activity.getResources().getStringArray(R.array.video_tab_list);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new FragmentVideoPrivateTab();
            else
                return new FragmentVideoPickerTab();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale, so any data change makes the pager recreate
            // its pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle[position];
        }
    }

    /**
     * The switch has no cases, so every item goes to the superclass. The tab fragments handle the
     * home button themselves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including brief ones such as when VideoPlayerActivity or
        // VideoPickerActivity is opened.
        AppBackup.backup(this);
    }

    /**
     * Returns the live list, which onLoadFinished clears and refills, not a snapshot.
     */
    public ArrayList<AlbumVideoEntry> getListAlbums() {
        return listAlbums;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing is released here. listAlbums keeps its last entries after a reset.
        Log.v("XMOB", "loader reset");
    }
}
