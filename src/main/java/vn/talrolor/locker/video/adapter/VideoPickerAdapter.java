/*
 * Backs the picker list of one album's videos, where every row shows a pick icon for the entry's
 * ispicked flag. The adapter holds the caller's list itself rather than a copy. Flags changed here
 * by selectAll or deselectAll and flags the activity toggles on items are therefore the same
 * state. getTotalPick counts that state for the done button.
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
import vn.talrolor.locker.utils.StringUtils;
import vn.talrolor.locker.video.VideoPickerActivity;
import vn.talrolor.locker.video.model.VideoEntry;

public class VideoPickerAdapter extends BaseAdapter {

	private VideoPickerActivity activity;
	private ArrayList<VideoEntry> listVideo;

	class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView description;
		public ImageView ispick;
	}

	public VideoPickerAdapter(VideoPickerActivity a, ArrayList<VideoEntry> videos) {
		activity = a;
		// The list is stored without a null check, so the caller must pass a non-null list for
		// getCount and the select methods to work.
		listVideo = videos;
	}

	public void deselectAll() {
		for (VideoEntry video : listVideo) {
			video.ispicked = false;
		}
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (VideoEntry video : listVideo) {
			video.ispicked = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * The full list is scanned on every call. For example, 2 of 5 flags set returns 2.
	 */
	public int getTotalPick() {
		int total = 0;
		for (VideoEntry image : listVideo) {
			if (image.ispicked) {
				total++;
			}
		}
		return total;
	}

	@Override
	public int getCount() {
		return listVideo.size();
	}

	@Override
	public VideoEntry getItem(int position) {
		return listVideo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_video_picker, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
			holder.ispick = (ImageView) convertView.findViewById(R.id.video_picker);
			holder.title = (TextView) convertView.findViewById(R.id.video_title);
			holder.description = (TextView) convertView.findViewById(R.id.video_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind so that a reused view always shows the icon, whatever
		// state it was left in.
		holder.ispick.setVisibility(View.VISIBLE);
		if (getItem(position).ispicked) {
			holder.ispick.setImageResource(R.drawable.item_option_selected);
		} else {
			holder.ispick.setImageResource(R.drawable.item_option_noselect);
		}
		VideoEntry video = getItem(position);
		holder.title.setText(video.name);
		// Duration and size are shown as stored, with no retry when either is zero, unlike
		// PrivateVideoAdapter.
		holder.description.setText(String.format(activity.getResources().getString(R.string.video_description),StringUtils.convertTime(video.duration),StringUtils.convertByteCount(video.size)));

		// Clearing the cover first stops a recycled row from showing the previous video's image
		// while Glide loads the file at video.path.
		holder.cover.setImageDrawable(null);
		Glide.with(activity).load(video.path).asBitmap().centerCrop().into(holder.cover);

		return convertView;
	}
}
