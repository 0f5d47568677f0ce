/*
 * Shows a grid of ImageEntry thumbnails for picking, with a mark over each picked image. Pick
 * state lives in each entry's isPicked flag rather than in the adapter, so
 * AlbumEntry.getListPickImage sees the changes on the same entries. selectAll and deselectAll
 * rewrite every flag and then notify the view to redraw, and getTotalPick recounts the flags on
 * each call.
 */
package vn.talrolor.locker.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.image.ImagePickerActivity;
import vn.talrolor.locker.image.model.ImageEntry;

public class ImagePickerAdapter extends BaseAdapter {

    private ImagePickerActivity activity;
    private ArrayList<ImageEntry> listImage;

    public ImagePickerAdapter(ImagePickerActivity activity, ArrayList<ImageEntry> listImage) {
        this.activity = activity;
        this.listImage = listImage;
    }

    public void deselectAll() {
        for (ImageEntry entry : listImage) {
            entry.isPicked = false;
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (ImageEntry entry : listImage) {
            entry.isPicked = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Walks the whole list on each call, so the count always matches the flags; with three of ten
     * entries picked it returns 3.
     */
    public int getTotalPick() {
        int count = 0;
        for (ImageEntry entry : listImage) {
            if (entry.isPicked)
                count++;
        }
        return count;
    }

    @Override
    public int getCount() {
        return listImage.size();
    }

    @Override
    public ImageEntry getItem(int position) {
        return listImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        ImageEntry image = getItem(position);
        // The image's own id is used as the row id.
        return image.imageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = activity.getLayoutInflater().inflate(R.layout.item_image_picker, viewGroup, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) vi.findViewById(R.id.item_image_cover);
            holder.ispick = (ImageView) vi.findViewById(R.id.item_image_pick);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();
        // Visibility is set in both branches because a recycled row may still show the mark from
        // the position it held before.
        if (getItem(position).isPicked) {
            holder.ispick.setVisibility(View.VISIBLE);
        } else {
            holder.ispick.setVisibility(View.GONE);
        }
        ImageEntry image = getItem(position);
        // Clearing the old drawable before the Glide load stops a recycled cell from briefly
        // showing another image.
        holder.cover.setImageDrawable(null);
        Glide.with(activity).load(image.path).asBitmap().centerCrop().into(holder.cover);
        return vi;
    }

    class ViewHolder {
        public ImageView cover;
        public ImageView ispick;
    }

}
