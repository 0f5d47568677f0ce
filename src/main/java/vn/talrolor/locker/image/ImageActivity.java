/*
 * Queries the device's external image store through a loader, newest modified first, and groups
 * the rows into albums by bucket id. The albums go into listAlbums, which is kept here and handed
 * out live by getListAlbums. A two-tab ViewPager is built in onCreate and built again after each
 * finished load, so the tabs pick up the new album list. listAlbums is created before the loader
 * starts, because onLoadFinished clears and fills it. Local state is backed up each time the
 * screen pauses.
 */
package vn.talrolor.locker.image;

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
import vn.talrolor.locker.image.model.AlbumEntry;
import vn.talrolor.locker.image.model.ImageEntry;

public class ImageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Loader id; onCreateLoader builds a loader only for this id and returns null for any other.
     */
    private static final int URL_LOADER           = 0;
    private              Toolbar toolbar;
    private              TabLayout tabLayout;
    private              ViewPager viewPager;
    private              ViewPagerAdapter adapter;

    /**
     * Selects every column, so the bucket id and bucket display name read in onLoadFinished are
     * present, along with whatever ImageEntry.from reads.
     */
    private              String[] PROJECTION = new String[]{ "*" };
    private              Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Albums are kept in first-seen order; since rows arrive by date_modified descending, albums
     * are ordered by their most recently modified image.
     */
    private ArrayList<AlbumEntry> listAlbums;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        AppTracker.trackerScreen(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.image_activity_title);


        listAlbums = new ArrayList<>();

        // Starts or reattaches loader 0; the rows reach this activity through onCreateLoader and
        // then onLoadFinished.
        getSupportLoaderManager().initLoader(URL_LOADER, null, this);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);


    }

    /**
     * Installs a fresh adapter on each call, so any pages already shown are replaced and the tab
     * strip is linked to the pager again.
     */
    private void setupViewPager(ViewPager viewPager) {

        adapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // Newest modified images come first; this ordering drives the album order described for
        // listAlbums.
        String orderBy = "date_modified DESC ";
        switch (id) {
            case URL_LOADER:
                Log.v("XMOB","create Loader");
                cursorLoader = new CursorLoader(this, URI, PROJECTION, null,
                        null, orderBy);
                break;
        }
        return cursorLoader;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so a backup is taken whenever the user leaves this screen.
        AppBackup.backup(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data!=null){
            Log.v("XMOB","onLoad Finished");
            // Clearing first keeps a reload from adding the same photos to an album twice.
            listAlbums.clear();
            // Column indexes are looked up once, before the row loop.
            int bucketNameColumn = data
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            // A reattached loader hands back the cursor it already read, so reading starts before
            // the first row again.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                ImageEntry imageEntry = ImageEntry.from(data);
                int id = data.getInt(bucketIdColumn);
                String name = data.getString(bucketNameColumn);
                // Example: rows with bucket ids 5, 7, 5 give two albums in the order [5, 7], and
                // album 5 holds two photos.
                AlbumEntry item = popAlbumEntry(id,name);

                item.addPhoto(imageEntry);

            }
            // Rebuilds the pager so the tab fragments are created again against the refilled
            // listAlbums.
            setupViewPager(viewPager);
        }

    }

    /**
     * Linear search by id; it returns the existing album or creates and appends one. An album
     * keeps the name from the first row seen for its bucket.
     */
    private AlbumEntry popAlbumEntry(int id,String name){
        for (AlbumEntry item : listAlbums){
            if (item.id==id)
                return item;
        }
        AlbumEntry newalbum = new AlbumEntry(id,name);
        listAlbums.add(newalbum);
        return newalbum;

    }

    /**
     * Same search as popAlbumEntry, but it returns null when no album matches and never adds one.
     */
    private AlbumEntry getAlbumEntryById(int id){
        for (AlbumEntry item : listAlbums){
            if (item.id==id)
                return item;
        }
        return null;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the live list, not a copy, so callers see it being cleared and refilled on each
     * load.
     */
    public ArrayList<AlbumEntry> getListAlbums() {
        return listAlbums;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.v("XMOB", "loader reset");


    }

    /**
     * Fixed two-page adapter: page 0 is the private-images tab and page 1 is the picker tab.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        String[] listTitle;

        public ViewPagerAdapter(AppCompatActivity context) {
            super(context.getSupportFragmentManager());
            // getPageTitle indexes this array by position, so the resource needs at least two
            // entries.
            listTitle = context.getResources().getStringArray(R.array.image_tab_list);

        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment instance is created for each request; any position other than 0 gives
            // the picker tab.
            return position==0?new FragmentImagePrivateTab():new FragmentImagePickerTab();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as changed, so the pager recreates pages
            // rather than reusing them.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle[position];
        }
    }

}
