/*
 * Lists the device's video albums, as collected by the host VideoActivity, and opens
 * VideoPickerActivity for the album the user taps. When there are no albums it shows an
 * empty-state layout instead. The album list is read from the activity only while the view is
 * being built. New loader results therefore appear here only after the activity rebuilds its pager
 * and this view is created again.
 */
package vn.talrolor.locker.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.video.adapter.AlbumAdapter;
import vn.talrolor.locker.video.model.AlbumVideoEntry;

public class FragmentVideoPickerTab extends Fragment {
    private View layoutContent;
    private View layoutEmpty;
    private ListView listAlbumView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment never gets onOptionsItemSelected, so the home button
        // below would have no effect.
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final VideoActivity activity = (VideoActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_video_picker_tab, container, false);
        layoutContent = view.findViewById(R.id.layout_content);
        layoutEmpty = view.findViewById(R.id.layout_empty_content);
        listAlbumView = (ListView) view.findViewById(R.id.list_album);

        // This is the activity's live list, not a copy. It stays empty until the activity's media
        // loader first finishes.
        ArrayList<AlbumVideoEntry> listAlbums = activity.getListAlbums();
        listAlbumView.setAdapter(new AlbumAdapter((VideoActivity) getActivity(), listAlbums));

        // Exactly one of the two layouts is visible at a time. A null or empty list shows only the
        // empty-state layout.
        if (listAlbums == null || listAlbums.isEmpty()) {
            layoutContent.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
        listAlbumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumVideoEntry album = (AlbumVideoEntry) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), VideoPickerActivity.class);
                // The receiving activity has to read the album back under the same "album" key.
                intent.putExtra("album", album);
                getActivity().startActivity(intent);
            }
        });
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AppController.loadAds(adView);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the whole host activity, not just this tab.
                getActivity().finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
