/*
 * Lists the stored video downloads and keeps the rows in step with the download service. A row tap
 * goes one of three ways: the action button goes to checkAction, which resumes or pauses through
 * start intents to DownloadService. The cancel button goes to deleteVideo, which sends a confirmed
 * cancel. Any other part of the row opens the player, but only for certain downloader statuses.
 * While the screen is resumed, a broadcast receiver matches each incoming id to a row and redraws
 * it, and it drops the row on CANCEL. Registration in onResume and unregistration in onPause must
 * stay paired, since unregistering a receiver that is not registered throws.
 */
package vn.talrolor.locker.browser.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.List;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.VideoPlayerActivity;
import vn.talrolor.locker.video.model.VideoEntry;
import vn.talrolor.locker.view.RecyclerViewEmptySupport;
import vn.talrolor.locker.widget.adapter.RecyclerAdapter;

public class VideoManagerActivity extends AppCompatActivity {

    /**
     * Created in onCreate. The receiver checks it for null before use.
     */
    private ListClipDownloadAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_manager);
        final RecyclerViewEmptySupport listView = (RecyclerViewEmptySupport) findViewById(R.id.list_video);

        // The list view shows the list_empty view instead of rows whenever the adapter has no
        // items.
        listView.setEmptyView(findViewById(R.id.list_empty));
        List<VideoEntry> listItem = VideoHelper.getAllItemVideoDownload();
        adapter = new ListClipDownloadAdapter(this, listItem, new RecyclerAdapter.OnItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                // getItem can give null for a stale position. In that case the click is ignored.
                VideoEntry item = adapter.getItem(position);
                if (item == null)
                    return;
                // The status is queried live from FileDownloader by the entry's id on every click,
                // not read from the stored entry.
                int status = FileDownloader.getImpl().getStatus(item.id, item.path);
                switch (v.getId()) {
                    case R.id.item_clip_download_action:
                        checkAction(status, item);
                        break;
                    case R.id.item_clip_local_cancel:
                        deleteVideo(position);
                        break;
                    default:
                        AppTracker.trackerButton(VideoManagerActivity.this, "item_video");
                        // Only these four status values let the stored path open in
                        // VideoPlayerActivity. Any other value shows the cannot-play toast.
                        if (status == FileDownloadStatus.completed
                                || status == FileDownloadStatus.INVALID_STATUS
                                || status == FileDownloadStatus.warn
                                || status == FileDownloadStatus.blockComplete) {
                            Intent intent = new Intent(VideoManagerActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("path", item.path);
                            startActivity(intent);
                        } else {
                            Toast.makeText(VideoManagerActivity.this, R.string.video_download_cant_play, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void onOptionClick(View v, int position) {

            }
        });
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.download_video_title);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because the reload below runs synchronously. The
                // adapter's data is then replaced by a fresh query.
                refreshLayout.setRefreshing(false);
                List<VideoEntry> listItem = VideoHelper.getAllItemVideoDownload();
                adapter.setData(listItem);
            }
        });

        AdView adView = (AdView) findViewById(R.id.adView);
        AppController.loadAds(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These action strings must match the ones NotificationListener and DownloadService
        // broadcast, or updates are missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_ADD_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_PROGRESS_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_PAUSE_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_RESUME_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_CANCEL_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_COMPLETE_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_ERROR_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_WARN_DOWNLOAD);
        filter.addAction(DownloadService.ACTION_PENDING_DOWNLOAD);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    final private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppTracker.log(this, "Download Receiver : " + action);
            if (adapter == null) {
                /**List has not loaded**/
            } else {
                // position is declared outside the try so the CANCEL branch can use it. It stays
                // -1 when the lookup throws.
                int position = -1;
                try {
                    // A broadcast without an "id" extra yields -1.
                    int id = intent.getIntExtra("id", -1);
                    position = adapter.getPositionByID(id);
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    AppTracker.log(this, Log.getStackTraceString(e));
                }
                // The removal runs after the notifyItemChanged on the same position. It edits the
                // adapter's backing list directly and then reports the removal so the rows shift.
                if (DownloadService.ACTION_CANCEL_DOWNLOAD.equals(action)) {
                    if (position >= 0) {
                        adapter.getData().remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break here, so control falls into default and
                // super.onOptionsItemSelected still runs after finish.
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the live status to a request sent to DownloadService. Statuses in the first group send
     * RESUME with id, name, url and path, so the service has everything it needs to restart. For
     * example, a paused download starts a RESUME. Pending, connected, progress and started send
     * PAUSE with only the id. Any other status does nothing.
     */
    private void checkAction(int status, final VideoEntry item) {
        AppTracker.log(this, "CheckAction : " + status + " with ID : " + item.id);
        switch (status) {
            case FileDownloadStatus.warn:
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            case FileDownloadStatus.INVALID_STATUS:
            case FileDownloadStatus.retry: {
                Intent intent = new Intent(this, DownloadService.class);
                intent.setAction(DownloadService.ACTION_RESUME_DOWNLOAD);
                intent.putExtra("id", item.id);
                intent.putExtra("name", item.name);
                intent.putExtra("url", item.url);
                intent.putExtra("path", item.path);
                startService(intent);
                break;
            }
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.started: {
                Intent intent = new Intent(this, DownloadService.class);
                intent.setAction(DownloadService.ACTION_PAUSE_DOWNLOAD);
                intent.putExtra("id", item.id);
                startService(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The entry is captured before the dialog opens. Confirming only sends CANCEL to the service;
     * the list itself is left alone here. The row goes away when the receiver gets a CANCEL
     * broadcast with this id.
     */
    private void deleteVideo(final int position) {
        final VideoEntry item = (VideoEntry) adapter.getData().get(position);
        AppTracker.trackerButton(this, "delete_video");
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(getString(R.string.item_download_delete_message) + item.name + "?")
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(VideoManagerActivity.this, DownloadService.class);
                        intent.setAction(DownloadService.ACTION_CANCEL_DOWNLOAD);
                        intent.putExtra("id", item.id);
                        startService(intent);
                    }
                }).show();
    }
}
