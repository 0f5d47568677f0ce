/*
 * Shows download entries in a RecyclerView, one row per VideoEntry, and takes each row's look from
 * FileDownloader's live status for that entry's id and path. onBindViewHolder reads the status,
 * the bytes so far and the total, then picks a layout of progress bar, status text, size in
 * megabytes, an action button (pause, resume or retry) and a cancel or delete icon. Row, action
 * and cancel clicks all go to one RecyclerAdapter.OnItemListener with the view and the adapter
 * position, so the caller decides what each click means. A mode value and pick flags on the
 * entries support selection, and lookups by id search the list in order.
 */
package vn.talrolor.locker.browser.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.List;

import vn.talrolor.locker.R;
import vn.talrolor.locker.video.model.VideoEntry;
import vn.talrolor.locker.widget.adapter.PickableItem;
import vn.talrolor.locker.widget.adapter.RecyclerAdapter;

public class ListClipDownloadAdapter extends RecyclerView.Adapter<ListClipDownloadAdapter.ViewHolder> {
    /**
     * Used only to inflate rows with its layout inflater.
     */
    private VideoManagerActivity activity;
    private List<VideoEntry> data;
    private RecyclerAdapter.OnItemListener listener;

    /**
     * Starts at 0 because the constructor doesn't set it; only setMode changes it.
     */
    private int mode;

    public ListClipDownloadAdapter(VideoManagerActivity activity, List<VideoEntry> data, RecyclerAdapter.OnItemListener mListener) {
        this.data = data;
        this.activity = activity;
        this.listener = mListener;
    }

    public List<VideoEntry> getData() {
        return data;
    }

    /**
     * Removes one row and animates only that removal, so the positions after it shift down by one.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public boolean isEmptyList() {
        // Treats a null list as empty, while getItemCount, getItem and the lookups call data
        // directly.
        return (data == null || data.size() == 0);
    }

    public void setData(List<VideoEntry> data) {
        // The given list is kept as the same reference, and every row rebinds.
        this.data = data;
        notifyDataSetChanged();
    }

    public VideoEntry getItem(int position) {
        // Positions out of range, including -1, return null instead of throwing.
        if (position >= 0 && position < data.size())
            return this.data.get(position);
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false attaches nothing yet, since RecyclerView adds the row itself; parent is
        // given so the layout's params apply.
        View view = activity.getLayoutInflater()
                .inflate(R.layout.item_clip_download, parent, false);
        ViewHolder vh = new ViewHolder(view, listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VideoEntry item = getItem(position);
        // Status comes from the downloader for the entry's id and path, not from the entry's own
        // status field.
        int status = FileDownloader.getImpl().getStatus(item.id, item.path);
        long sofar = FileDownloader.getImpl().getSoFar(item.id);
        long total = FileDownloader.getImpl().getTotal(item.id);

        // Used with one float argument, a size in megabytes.
        String size_format = holder.progressText.getContext().getString(R.string.item_download_size_format);
        // Percent of bytes done, e.g. sofar 5242880 of total 10485760 gives 0.5 × 100 = 50. If
        // total is 0, the float division gives NaN when sofar is also 0, which casts to 0, or
        // Infinity otherwise, which casts to Integer.MAX_VALUE.
        int percent = (int) (((float) sofar / total) * 100);

        holder.contentTitle.setText(item.name);
        // A thumbnail still loading for the holder's previous row would land on this one.
        Glide.clear(holder.thumbnail);

        // Each branch sets the recycled holder's views for one status; a status with no case
        // leaves the views as the holder's last binding set them.
        switch (status) {
            case FileDownloadStatus.error: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressBar.setIndeterminate(false);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressStatus.setText(R.string.item_download_status_error);
                // Bytes become megabytes by dividing by 1024 twice, e.g. 3145728 bytes gives 3.0.
                holder.progressText.setText(String.format(size_format, (float) sofar / 1024f / 1024f));

                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                holder.actionText.setText(R.string.action_download_retry);
                // Clearing the image drops any finished thumbnail this holder showed for another
                // row.
                holder.thumbnail.setImageResource(android.R.color.transparent);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                break;
            }

            // These statuses count as finished, and whether the file at item.path exists decides
            // between the completed layout and the file-not-found layout, both with a delete icon.
            case FileDownloadStatus.warn:
            case FileDownloadStatus.completed:
            case FileDownloadStatus.INVALID_STATUS:
            case FileDownloadStatus.blockComplete: {
                File file = new File(item.path);
                if (file.exists()) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressStatus.setText(R.string.item_download_status_completed);
                    // Completed rows show the file's length on disk instead of the downloader's
                    // byte count.
                    holder.progressText.setText(String.format(size_format, file.length() / 1024f / 1024f));
                    holder.actionLayout.setVisibility(View.GONE);
                    // The downloaded file is loaded as a centre-cropped bitmap into the thumbnail;
                    // no other branch shows one.
                    Glide
                            .with(holder.thumbnail.getContext())
                            .load(item.path)
                            .asBitmap()
                            .centerCrop()
                            .into(holder.thumbnail);
                    holder.cancel.setVisibility(View.VISIBLE);
                    holder.cancel.setImageResource(R.drawable.ic_delete_black_24dp);

                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressStatus.setText(R.string.item_download_status_file_not_found);
                    holder.progressText.setText("");
                    // A missing file offers retry, as the error layout does.
                    holder.actionLayout.setVisibility(View.VISIBLE);
                    holder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                    holder.actionText.setText(R.string.action_download_retry);
                    holder.thumbnail.setImageResource(android.R.color.transparent);
                    holder.cancel.setVisibility(View.VISIBLE);
                    holder.cancel.setImageResource(R.drawable.ic_delete_black_24dp);
                }
                break;
            }

            case FileDownloadStatus.paused: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressBar.setIndeterminate(false);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressStatus.setText(R.string.item_download_status_paused);
                holder.progressText.setText(String.format(size_format, (float) sofar / 1024f / 1024f));

                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                // Paused rows reuse the refresh icon but label the action resume.
                holder.actionText.setText(R.string.action_download_resume);
                holder.thumbnail.setImageResource(android.R.color.transparent);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                break;
            }


            case FileDownloadStatus.pending: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                // Before any bytes arrive the bar spins indeterminately and the size text is
                // hidden.
                holder.progressBar.setIndeterminate(true);
                holder.progressStatus.setText(R.string.item_download_status_pending);
                holder.progressText.setVisibility(View.GONE);
                holder.progressText.setText("");
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.ic_pause_white_36dp);
                holder.actionText.setText(R.string.action_download_pause);
                holder.thumbnail.setImageResource(android.R.color.transparent);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                break;
            }


            case FileDownloadStatus.progress: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressBar.setIndeterminate(false);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressStatus.setText(R.string.item_download_status_progress);
                holder.progressText.setText(String.format(size_format, (float) sofar / 1024f / 1024f));

                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.ic_pause_white_36dp);
                holder.actionText.setText(R.string.action_download_pause);
                holder.thumbnail.setImageResource(android.R.color.transparent);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                break;
            }

            // Retry shows progress like a running download but offers retry instead of pause.
            case FileDownloadStatus.retry: {
                holder.progressStatus.setText(R.string.item_download_status_retry);
                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                holder.actionText.setText(R.string.action_download_retry);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText(String.format(size_format, (float) sofar / 1024f / 1024f));

                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressBar.setIndeterminate(false);
                holder.thumbnail.setImageResource(android.R.color.transparent);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                break;
            }

            // Connected and started share the started layout with a pause action.
            case FileDownloadStatus.connected:
            case FileDownloadStatus.started: {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressBar.setIndeterminate(false);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressStatus.setText(R.string.item_download_status_started);
                holder.progressText.setText(String.format(size_format, (float) sofar / 1024f / 1024f));

                holder.actionLayout.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(R.drawable.ic_pause_white_36dp);
                holder.actionText.setText(R.string.action_download_pause);
                holder.thumbnail.setImageResource(android.R.color.transparent);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The entry id serves as the row id; unlike getItem, this throws for a position out of
        // range.
        return data.get(position).id;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Entering edit mode clears every pick first, so a new selection starts empty; other modes
        // keep the picks.
        if (mode == RecyclerAdapter.MODE_EDIT) {
            // Each VideoEntry is used as a PickableItem here, so its ispicked flag is what the
            // pick methods change.
            for (PickableItem child : data) {
                child.ispicked = false;
            }
        }
        notifyDataSetChanged();
    }

    public void switchPick(int position) {
        data.get(position).ispicked = !data.get(position).ispicked;
        // Only the toggled row rebinds.
        notifyItemChanged(position);
    }

    public void pickAll() {
        for (PickableItem child : data) {
            child.ispicked = true;
        }
        notifyDataSetChanged();
    }

    public void unPickAll() {
        for (PickableItem child : data) {
            child.ispicked = false;
        }
        notifyDataSetChanged();
    }

    public VideoEntry getItemByID(int id) {
        // Searches in order and returns the first entry with the id, or null when none has it.
        for (VideoEntry item : data) {
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }

    public int getPositionByID(int id) {
        for (int position = 0; position < data.size(); position++) {
            if (data.get(position).id == id) {
                return position;
            }
        }
        // -1 means no entry has the id, the same value as RecyclerView's NO_POSITION.
        return -1;
    }

    /**
     * Keeps the row's views found once at creation, so binding doesn't look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView contentTitle;
        public ImageView thumbnail;
        public ImageView cancel;

        public View actionLayout;
        public ImageView actionImage;
        public TextView actionText;
        public TextView progressStatus;
        public TextView progressText;
        public ProgressBar progressBar;

        RecyclerAdapter.OnItemListener listener;

        public ViewHolder(View itemView, RecyclerAdapter.OnItemListener mListener) {
            super(itemView);
            listener = mListener;
            contentTitle = (TextView) itemView.findViewById(R.id.item_clip_local_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_clip_local_images);

            actionLayout = itemView.findViewById(R.id.item_clip_download_action);
            actionImage = (ImageView) itemView.findViewById(R.id.item_clip_download_action_icon);
            actionText = (TextView) itemView.findViewById(R.id.item_clip_download_action_status);
            progressStatus = (TextView) itemView.findViewById(R.id.item_clip_local_status_title);
            progressText = (TextView) itemView.findViewById(R.id.item_clip_local_progress_title);

            cancel = (ImageView) itemView.findViewById(R.id.item_clip_local_cancel);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_clip_local_downloadprogress);
            // A max of 100 matches the percent scale computed in onBindViewHolder, and the
            // secondary progress is set full once here.
            progressBar.setMax(100);
            progressBar.setSecondaryProgress(100);

            // The row, the action area and the cancel icon share one click handler; the listener
            // tells them apart by the view it receives.
            itemView.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while a row is being removed, and
            // the listener receives it as is.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }

}
