/*
 * Feeds a RecyclerView with a list of video files. Each cell shows a still cover image that Glide
 * loads from the file at its position.
 */
package vn.talrolor.locker.recovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.R;

public class ListVideoAdapter extends RecyclerView.Adapter<ListVideoAdapter.ImageViewHolder> {

    List<File> listVideoFiles;
    Context context;

    public ListVideoAdapter(Context context, List<File> listVideos) {
        this.listVideoFiles = listVideos;
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never see null.
        if (listVideos == null) {
            this.listVideoFiles = new ArrayList<>();
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_video_recovery, parent, false);
        ImageViewHolder holder = new ImageViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        File file = listVideoFiles.get(position);
        // asBitmap asks Glide for a single still image from the video file, center-cropped into
        // the cover view.
        Glide.with(context).load(file).asBitmap().centerCrop().into(holder.video);
    }

    @Override
    public int getItemCount() {
        return listVideoFiles.size();
    }

    /**
     * The holder shares its name with the image adapter's, but it keeps a cover view found inside
     * the item layout rather than the root view.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView video;

        public ImageViewHolder(View itemView) {
            super(itemView);
            video = (ImageView) itemView.findViewById(R.id.video_cover);
        }
    }
}
