/*
 * Feeds a list of albums to an Android adapter view, one row per AlbumEntry showing its cover
 * image, name and image count. The constructor swaps a null list for an empty one so that getCount
 * and getItem never see null. It also reads the thumbnail size from resources into a static field
 * that every instance shares. getView reuses recycled rows through a tagged ViewHolder and hands
 * cover loading to Glide.
 */
package vn.talrolor.locker.image.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.image.ImageActivity;
import vn.talrolor.locker.image.model.AlbumEntry;

public class AlbumAdapter extends BaseAdapter {

    public ImageActivity activity;
    ArrayList<AlbumEntry> listAlbums;
    private static int THUMBSIZE;

    public AlbumAdapter(ImageActivity activity, ArrayList<AlbumEntry> listAlbums) {
        this.activity = activity;
        this.listAlbums = listAlbums;
        if (this.listAlbums == null)
            this.listAlbums = new ArrayList<AlbumEntry>();
        Resources res = activity.getResources();
        THUMBSIZE = res.getDimensionPixelSize(R.dimen.image_item_album_size);
    }


    public int getCount() {
        return listAlbums.size();
    }

    public AlbumEntry getItem(int position) {
        return listAlbums.get(position);
    }

    public long getItemId(int position) {
        // The album's own id becomes the row id, so ids follow the albums rather than their
        // positions.
        AlbumEntry album = getItem(position);
        return album.id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its child views; a recycled row
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            vi = activity.getLayoutInflater().inflate(R.layout.image_item_album, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) vi.findViewById(R.id.image_item_album_cover);
            holder.title = (TextView) vi.findViewById(R.id.album_title);
            holder.numberimage = (TextView) vi.findViewById(R.id.album_number_image);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();
        AlbumEntry album = getItem(position);
        // Clearing the drawable first keeps a recycled row from showing the previous album's cover
        // while Glide loads the new one.
        holder.cover.setImageDrawable(null);
        Glide.with(activity).load(album.getImageCover().path).asBitmap().centerCrop().into(holder.cover);
        holder.title.setText(album.name);
        // The format string receives the album's image count, so an album holding 12 images passes
        // 12.
        holder.numberimage.setText(String.format(activity.getResources().getString(R.string.image_item_album_number_image), album.imageList.size()));
        return vi;
    }

    class ViewHolder {
        public ImageView cover;
        public TextView title, numberimage;
    }

}
