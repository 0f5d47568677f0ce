/*
 * Shows one row per video album, with a cover bitmap, the album name and a count of its videos. A
 * null album list is replaced by an empty one, so getCount returns 0. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package vn.talrolor.locker.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.video.VideoActivity;
import vn.talrolor.locker.video.model.AlbumVideoEntry;

public class AlbumAdapter extends BaseAdapter {

    /**
     * This field is static, so every construction overwrites it for all instances with the
     * image_item_album_size dimension in pixels.
     */
    private static int THUMBSIZE;
    public VideoActivity activity;
    ArrayList<AlbumVideoEntry> listAlbums;

    class ViewHolder{
        public ImageView cover;
        public TextView title;
        public TextView numberimage;
    }
    public AlbumAdapter(VideoActivity a,ArrayList<AlbumVideoEntry> albums){
        activity = a;
        listAlbums = albums;
        if(listAlbums == null){
            listAlbums = new ArrayList<>();
        }
        THUMBSIZE = a.getResources().getDimensionPixelSize(R.dimen.image_item_album_size);
    }

    @Override
    public int getCount() {
        return listAlbums.size();
    }

    @Override
    public AlbumVideoEntry getItem(int position) {
        return listAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the album's own id field rather than from the position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder stored in the tag.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.image_item_album, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView)convertView.findViewById(R.id.image_item_album_cover);
            holder.title = (TextView)convertView.findViewById(R.id.album_title);
            holder.numberimage = (TextView)convertView.findViewById(R.id.album_number_image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        AlbumVideoEntry album = getItem(position);

        // Clearing first keeps a recycled row from showing the previous album's cover until Glide
        // finishes loading the new one.
        holder.cover.setImageDrawable(null);
        Glide.with(activity).load(album.getVideoCover().path).asBitmap().centerCrop().into(holder.cover);

        holder.title.setText(album.name);
        // The count is the size of the album's videoList, so 12 entries fill the format with 12.
        holder.numberimage.setText(String.format(activity.getResources().getString(R.string.video_item_album_number_video),album.videoList.size()));

        return convertView;
    }
}
