/*
 * Feeds a RecyclerView with a list of image files, one thumbnail cell per file. Each cell is
 * loaded with Glide from the file at its position.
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

public class ListImageAdapter extends RecyclerView.Adapter<ListImageAdapter.ImageViewHolder> {

    List<File> listImageFiles;
    Context context;

    public ListImageAdapter(Context context, List<File> listImages) {
        this.listImageFiles = listImages;
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never see null.
        if (listImages == null) {
            this.listImageFiles = new ArrayList<>();
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_image_recovery, parent, false);
        ImageViewHolder holder = new ImageViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        File file = listImageFiles.get(position);
        // Glide decodes the file as a bitmap and center-crops it to fill the cell.
        Glide.with(context).load(file).asBitmap().centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return listImageFiles.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The root of the inflated item layout is itself the ImageView, so the view is cast
            // rather than looked up by id.
            image = (ImageView) itemView;
        }
    }
}
