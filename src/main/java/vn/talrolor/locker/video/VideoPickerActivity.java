/*
 * Lets the user pick videos from one album and moves the picked ones into private storage. The
 * album arrives as a serializable intent extra, and its videoList is handed straight to
 * VideoPickerAdapter. Because of that, the ispicked flags set by row taps, select all and deselect
 * all live on the album's own entries. After each change, updateDoneButtonStatus refreshes the
 * done button and the title. The button opens a confirmation dialog; accepting it runs
 * privateVideo, which processes the picked videos on a background thread and then closes the
 * screen.
 */
package vn.talrolor.locker.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.utils.FileUtils;
import vn.talrolor.locker.video.adapter.VideoPickerAdapter;
import vn.talrolor.locker.video.model.AlbumVideoEntry;
import vn.talrolor.locker.video.model.VideoEntry;

public class VideoPickerActivity extends AppCompatActivity implements View.OnClickListener {

	ListView listVideo;
	VideoPickerAdapter adapter;
	AlbumVideoEntry album;
	Button done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_picker);
		AppTracker.trackerScreen(this);

		// The extra is cast with no null check, and album.name is read right after, so the
		// activity must be started with an "album" extra.
		album = (AlbumVideoEntry) getIntent().getSerializableExtra("album");

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(album.name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listVideo = (ListView)findViewById(R.id.list_album);
		adapter = new VideoPickerAdapter(this,album.videoList);
		listVideo.setAdapter(adapter);
		listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoEntry image = (VideoEntry) parent.getItemAtPosition(position);
				Log.v("XMOB", "video interact:" + image.path);
				// Flipping the flag on the shared entry is the only selection state kept.
				// notifyDataSetChanged redraws the pick icon and updateDoneButtonStatus recounts
				// the picks.
				image.ispicked = !image.ispicked;
				adapter.notifyDataSetChanged();
				updateDoneButtonStatus();
			}
		});
		// No click listener is attached here. updateDoneButtonStatus attaches this activity the
		// first time the pick count rises above zero.
		done = (Button) findViewById(R.id.done);
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this,R.style.AppTheme_AlertDialog)
				.setTitle(R.string.video_lock_dialog_title)
				.setMessage(R.string.video_lock_dialog_description)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						privateVideo();
					}
				})
				.show();
	}

	private void privateVideo(){
		AppTracker.trackerButton(this,"lock_video");
		// A non-cancelable progress dialog stays up for the whole run. finish is called only from
		// onPostExecute, after every picked video has been tried.
		new AsyncTask<AlbumVideoEntry, Void, Void>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(VideoPickerActivity.this);
				dialog.setMessage(getResources().getString(R.string.action_processing));
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(AlbumVideoEntry... params) {
				AlbumVideoEntry album = params[0];
				// Each video has its own try block, so a failure is printed and skipped while the
				// remaining videos still go ahead.
				for(VideoEntry video : album.getListPickVideo()){
					try {

						File from = new File(video.path);
						String pathTo = FileUtils.fillPrivateVideoPath(String.valueOf(video.id));
						FileUtils.moveFile(video.path,pathTo);
						FileUtils.deleteFileFromMediaStore(getContentResolver(),from);

						// The path is reassigned only after the move and the media store removal
						// returned, so the entry passed to VideoHelper.addItemVideo holds the
						// private path built from the video id.
						video.path = pathTo;
						VideoHelper.addItemVideo(video);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Any exception from dismissing the dialog or finishing is ignored, so
				// super.onPostExecute still runs.
				try{
					dialog.dismiss();
					finish();
				}catch (Exception e){
				}
				super.onPostExecute(aVoid);
			}
		}.execute(album);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_video_picker, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void updateDoneButtonStatus(){
		int totalpick = adapter.getTotalPick();
		if(totalpick>0){
			// Once attached, the listener stays on the button. Disabling the button in the else
			// branch is what stops clicks when the count drops back to zero.
			done.setClickable(true);
			done.setEnabled(true);
			done.setOnClickListener(this);
			// With 3 videos picked, the title becomes the video_number_video_picker format filled
			// with 3. At zero, the else branch restores the album name.
			getSupportActionBar().setTitle(String.format(getResources().getString(R.string.video_number_video_picker),totalpick));
		}else{
			done.setClickable(false);
			done.setEnabled(false);
			getSupportActionBar().setTitle(album.name);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.ic_action_select_all:
				adapter.selectAll();
				updateDoneButtonStatus();
				break;
			case R.id.ic_action_deselect_all:
				adapter.deselectAll();
				updateDoneButtonStatus();
				break;
		}

		// Every branch falls through to the superclass result; handled items do not return true
		// here.
		return super.onOptionsItemSelected(item);
	}
}
