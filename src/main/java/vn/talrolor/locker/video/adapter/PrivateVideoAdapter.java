/*
 * Lists videos already held in private storage and offers an edit mode in which rows show a pick
 * icon. In edit mode, picked entries can be deleted or exported. Selection lives in each
 * VideoEntry's ispicked flag; setEditMode(false), selectAll and deselectAll set it across the
 * whole list and redraw. deletePrivateVideo and exportPrivateVideo drop picked entries from
 * VideoHelper and from the list. getView fills in a missing duration or size through
 * retryVideoItem, which reads the file and saves the result with VideoHelper.updateItemVideo.
 */
package vn.talrolor.locker.video.adapter;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.utils.FileUtils;
import vn.talrolor.locker.utils.StringUtils;
import vn.talrolor.locker.video.VideoActivity;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.model.VideoEntry;

public class PrivateVideoAdapter extends BaseAdapter {

	private VideoActivity activity;
	private ArrayList<VideoEntry> listVideo;
	private boolean isEditMode=false;

	class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView description;
		public ImageView ispick;
	}

	public PrivateVideoAdapter(VideoActivity a, ArrayList<VideoEntry> videos) {
		activity = a;
		listVideo = videos;
		if (listVideo == null) {
			listVideo = new ArrayList<>();
		}
	}

	public void deselectAll() {
		for (VideoEntry video : listVideo) {
			video.ispicked = false;
		}
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		isEditMode = editMode;
		// Leaving edit mode clears every pick, so picks never carry into the next edit session.
		// Entering edit mode keeps the existing flags.
		if(!editMode) {
			for (VideoEntry image : listVideo) {
				image.ispicked = false;
			}
		}
		notifyDataSetChanged();
	}

	public boolean isEditMode (){
		return isEditMode;
	}

	public void selectAll() {
		for (VideoEntry video : listVideo) {
			video.ispicked = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * The whole list is scanned on each call, so the count always matches the current flags.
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
	public boolean isEmpty() {
		return listVideo == null || listVideo.isEmpty();
	}

	public void deletePrivateVideo(){
		// Walking from the last index down means a removal only shifts entries already visited, so
		// no picked video is skipped. For example, with picks at 1 and 2, index 2 is removed first
		// and index 1 still names the same video.
		for(int i = listVideo.size()-1;i>=0;i--){
			VideoEntry video = listVideo.get(i);
			if(video.ispicked){
				// The record is removed through VideoHelper.deleteItemVideo first, then the file
				// at video.path is deleted, and only then is the entry taken out of the list.
				VideoHelper.deleteItemVideo(video);
				new File(video.path).delete();
				listVideo.remove(video);
			}
		}
		notifyDataSetChanged();
	}

	public void exportPrivateVideo(){
		for(int i = listVideo.size()-1;i>=0;i--){
			VideoEntry video = listVideo.get(i);
			if(video.ispicked){
				try {
					// An IOException here is printed and the loop continues; the record and the
					// entry are removed only once the video is out.
					FileUtils.publicVideoFromPrivate(activity,video);
					VideoHelper.deleteItemVideo(video);
					listVideo.remove(video);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		notifyDataSetChanged();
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

		// Outside edit mode the pick icon is set to GONE, so it takes up no space in the row.
		if(isEditMode){
			holder.ispick.setVisibility(View.VISIBLE);
			if (getItem(position).ispicked) {
				holder.ispick.setImageResource(R.drawable.item_option_selected);
			} else {
				holder.ispick.setImageResource(R.drawable.item_option_noselect);
			}
		}else{
			holder.ispick.setVisibility(View.GONE);
		}

		VideoEntry video = getItem(position);
		holder.title.setText(video.name);

		// The full description needs both values to be positive. Otherwise retryVideoItem runs
		// during binding, and the shorter format shows only the size, which the retry may have
		// just filled in. After a successful retry, the next bind takes the full branch.
		if(video.duration>0 && video.size> 0) {
			holder.description.setText(String.format(activity.getResources().getString(R.string.video_description), StringUtils.convertTime(video.duration), StringUtils.convertByteCount(video.size)));
		}else{
			retryVideoItem(video);
			String text = String.format(activity.getResources().getString(R.string.video_description_nonetime),StringUtils.convertByteCount(video.size));
			holder.description.setText(text);
		}

		holder.cover.setImageDrawable(null);
		Glide.with(activity).load(video.path).asBitmap().centerCrop().into(holder.cover);

		return convertView;
	}

	/**
	 * The size is stored before the metadata read. If the duration lookup throws, for example when
	 * a null duration string fails Long.parseLong, the new size stays on the entry. In that case
	 * updateItemVideo is not reached and the stack trace goes to AppTracker.log.
	 */
	private void retryVideoItem(VideoEntry video){
		try{
			File file = new File(video.path);
			video.size = file.length();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(activity, Uri.fromFile(file));
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			// The duration metadata is milliseconds given as text; it is parsed as a long and then
			// narrowed to int.
			video.duration = (int)Long.parseLong(time);
			VideoHelper.updateItemVideo(video);
		}catch (Exception e){

			AppTracker.log(this, Log.getStackTraceString(e));
		}
	}
}
