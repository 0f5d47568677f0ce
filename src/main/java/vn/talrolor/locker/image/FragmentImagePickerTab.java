/*
 * Shows the albums that the host ImageActivity has already loaded, in a list with an ad banner. It
 * swaps to an empty-state layout when there are none. Tapping an album opens ImagePickerActivity
 * with that album as an extra, and the toolbar's home item closes the host activity.
 */
package vn.talrolor.locker.image;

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
import vn.talrolor.locker.image.adapter.AlbumAdapter;
import vn.talrolor.locker.image.model.AlbumEntry;

public class FragmentImagePickerTab extends Fragment {

    private View layoutContent;
    private View layoutEmpty;
    private ListView listAlbumView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would not receive onOptionsItemSelected for the home item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an ImageActivity; any other host throws
        // ClassCastException here.
        final ImageActivity activity = (ImageActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_image_picker_tab, container, false);
        layoutContent = root.findViewById(R.id.layout_content);
        layoutEmpty = root.findViewById(R.id.layout_empty_content);
        listAlbumView = (ListView) root.findViewById(R.id.list_album);
        // The adapter is set even when the list is null or empty. Only the visibility of the two
        // layouts changes.
        ArrayList<AlbumEntry> listAlbums = activity.getListAlbums();
        listAlbumView.setAdapter(new AlbumAdapter((ImageActivity) getActivity(), listAlbums));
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
                AlbumEntry album = (AlbumEntry) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                // putExtra with an object compiles only when AlbumEntry is Serializable or
                // Parcelable, so it must stay one of those.
                intent.putExtra("album", album);
                getActivity().startActivity(intent);
            }
        });

        AdView adView = (AdView) root.findViewById(R.id.adView);
        AppController.loadAds(adView);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                // After finishing, the fragment still returns the result of super.
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
