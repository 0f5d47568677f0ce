/*
 * Lists the images kept in private storage and lets the user pick, delete or export them while
 * edit mode is on. Each row loads its thumbnail from the private file path built from the entry's
 * privatename and shows the pick mark only in edit mode. Picks are stored in each entry's isPicked
 * flag, and leaving edit mode clears them all. deletePrivateImage and exportPrivateImage act on
 * the picked entries, remove them from the list and then refresh the view.
 */
package vn.talrolor.locker.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vn.talrolor.locker.R;
import vn.talrolor.locker.image.ImageActivity;
import vn.talrolor.locker.image.ImageHelper;
import vn.talrolor.locker.image.model.PrivateImageEntry;
import vn.talrolor.locker.utils.FileUtils;

public class PrivateImageAdapter extends BaseAdapter {

    private ImageActivity activity;
    private ArrayList<PrivateImageEntry> listImage;
    private boolean isEditMode = false;

    public PrivateImageAdapter(ImageActivity activity, ArrayList<PrivateImageEntry> listImage) {
        this.activity = activity;
        this.listImage = listImage;
    }

    /**
     * Also treats a null list as empty.
     */
    public boolean isEmpty() {
        return listImage == null || listImage.isEmpty();
    }

    public void deselectAll() {
        for (PrivateImageEntry entry : listImage) {
            entry.isPicked = false;
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (PrivateImageEntry entry : listImage) {
            entry.isPicked = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Turning edit mode off clears every pick so no selection carries into the next edit session;
     * turning it on keeps any existing picks.
     */
    public void setEditMode(boolean value) {
        isEditMode = value;
        if (!isEditMode) {
            for (PrivateImageEntry entry : listImage) {
                entry.isPicked = false;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public int getTotalPick() {
        int count = 0;
        for (PrivateImageEntry entry : listImage) {
            if (entry.isPicked)
                count++;
        }
        return count;
    }

    public void deletePrivateImage() {
        // Walking from the end means a removal only shifts entries already visited; with picks at
        // 2 and 3, removing 3 leaves 2 still at index 2.
        for (int i = listImage.size() - 1; i >= 0; i--) {
            PrivateImageEntry entry = listImage.get(i);
            if (entry.isPicked) {
                // The stored record goes first, then the hidden file at the path built from
                // privatename is deleted.
                ImageHelper.deleteItemImage(entry);
                File privateFile = new File(FileUtils.fillPrivateImagePath(entry.privatename));
                privateFile.delete();
                // remove(Object) matches by equals, which PrivateImageEntry does not override, so
                // it matches by identity and removes this same object.
                listImage.remove(entry);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Moves picked images back to public storage; a record is deleted only once its file is
     * there, so an image that fails to move stays in the vault.
     */
    public void exportPrivateImage(){
        // Uses the same backward walk as deletePrivateImage, so removals do not skip entries.
        for (int i = listImage.size() - 1; i >= 0; i--) {
            PrivateImageEntry entry = listImage.get(i);
            if (entry.isPicked) {
                try {
                    FileUtils.publicImageFromPrivate(activity,entry);
                    ImageHelper.deleteItemImage(entry);
                    listImage.remove(entry);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return listImage.size();
    }

    @Override
    public PrivateImageEntry getItem(int position) {
        return listImage.get(position);
    }

    @Override
    public long getItemId(int position) {
        PrivateImageEntry image = getItem(position);
        return image.id;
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
        // Outside edit mode the mark stays hidden even when an entry's flag is set.
        if (isEditMode() && getItem(position).isPicked)
            holder.ispick.setVisibility(View.VISIBLE);
        else
            holder.ispick.setVisibility(View.GONE);
        PrivateImageEntry image = getItem(position);
        // Cleared so a recycled cell does not show the previous image while Glide loads the
        // private file.
        holder.cover.setImageDrawable(null);
        Glide.with(activity).load(FileUtils.fillPrivateImagePath(image.privatename)).asBitmap().centerCrop().into(holder.cover);
        return vi;
    }

    class ViewHolder {
        public ImageView cover;
        public ImageView ispick;
    }

}
