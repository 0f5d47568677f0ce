/*
 * Builds and updates the status-bar notification for one download, keyed by the id given to the
 * constructor. The constructor prepares one builder with a tap action that opens
 * VideoManagerActivity. show then adjusts that same builder for each status, sets the description
 * and posts it under the id, except on completion, where the notification is cancelled instead.
 * Pause, resume and cancel actions are PendingIntents that send the matching command back to
 * DownloadService with the id, and resume also carries the entry's name, url and path from
 * VideoHelper.
 */
package vn.talrolor.locker.browser.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.model.VideoEntry;

public class NotificationItem extends BaseNotificationItem {
    /**
     * Reused across show calls, so the ongoing and progress settings left by one status stay until
     * a later status changes them.
     */
    NotificationCompat.Builder builder;
    PendingIntent pendingIntent;
    DownloadService downloadService;
    public NotificationItem(DownloadService mDownloadService, int id, String title, String desc) {
        super(id, title, desc);
        AppTracker.log(this, "init NotificationItem");
        downloadService = mDownloadService;
        Intent intent = new Intent(downloadService, VideoManagerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every item the same tap intent to the
        // activity.
        pendingIntent = PendingIntent.getActivity(downloadService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(downloadService);
        // getTitle is read after super has stored the title, and desc is only the first text,
        // since show replaces it.
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentTitle(getTitle())
                .setContentText(desc)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher_private);

    }

    /**
     * Each call builds a new action with a fresh PendingIntent from the helpers below.
     */
    public NotificationCompat.Action getPauseAction() {
        return new NotificationCompat.Action(R.drawable.ic_pause_black_24dp, "pause",
                getPausePendingIntent());
    }

    public NotificationCompat.Action getResumeAction() {
        return new NotificationCompat.Action(R.drawable.ic_file_download_black_24dp, "resume",
                getResumePendingIntent());
    }


    public NotificationCompat.Action getCancelAction() {
        return new NotificationCompat.Action(R.drawable.ic_clear_black_24dp, "cancel",
                getCancelPendingIntent());
    }


    private PendingIntent getPausePendingIntent(){
        Intent pauseIntent = new Intent(downloadService, DownloadService.class);
        pauseIntent.setAction(DownloadService.ACTION_PAUSE_DOWNLOAD);
        pauseIntent.putExtra("id", getId());

        // The item's id is the request code, so each item keeps its own pending intent and id extra.
        return PendingIntent.getService(downloadService, getId(), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getCancelPendingIntent(){
        Intent cancelIntent = new Intent(downloadService, DownloadService.class);
        cancelIntent.setAction(DownloadService.ACTION_CANCEL_DOWNLOAD);
        cancelIntent.putExtra("id", getId());

        // Pause, cancel and resume share the request code but differ in action, so the system
        // keeps them as separate PendingIntents.
        return PendingIntent.getService(downloadService, getId(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getResumePendingIntent(){
        Intent resumeIntent = new Intent(downloadService, DownloadService.class);
        resumeIntent.setAction(DownloadService.ACTION_RESUME_DOWNLOAD);

        // The entry is looked up each time the resume action is built, so the action uses the
        // current name, url and path.
        VideoEntry item = VideoHelper.getItemDownloadById(getId());
        try {
            // If the entry is missing, reading item.name throws after the id is already put; the
            // error is logged and the intent is built with the id but no name, url or path.
            resumeIntent.putExtra("id", getId());
            resumeIntent.putExtra("name", item.name);
            resumeIntent.putExtra("url", item.url);
            resumeIntent.putExtra("path", item.path);

        }catch (Exception ex)
        {
            AppTracker.log(this, Log.getStackTraceString(ex));
        }

        return PendingIntent.getService(downloadService, getId(), resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        String desc = "";

        // The status picks the description and how the builder shows progress; a status with no
        // case leaves desc empty and still posts.
        switch (status) {
            case FileDownloadStatus.pending: {
                builder.setOngoing(true);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_pending);
                break;
            }

            case FileDownloadStatus.progress: {
                // isShowProgress false makes the bar indeterminate; otherwise it shows getSofar
                // out of getTotal.
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), !isShowProgress);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_progress);
                break;
            }

            // Warn changes only the text, and ongoing and progress stay as the last status left
            // them.
            case FileDownloadStatus.warn: {
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_warn);
                break;
            }

            case FileDownloadStatus.error: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), false);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_error);
                break;
            }

            case FileDownloadStatus.paused: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), false);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_paused);
                break;
            }

            case FileDownloadStatus.completed: {
                // These builder changes are never posted, since the notification is cancelled and
                // the method returns before notify.
                builder.setOngoing(false)
                        .setProgress(0, 0, false);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_completed);
                getManager().cancel(getId());
                return;
            }

            case FileDownloadStatus.retry: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), !isShowProgress);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_retry);
                break;
            }

            case FileDownloadStatus.started: {
                builder.setOngoing(true);
                builder.setProgress(getTotal(), getSofar(), !isShowProgress);
                desc = downloadService.getBaseContext().getString(R.string.item_download_status_started);
                break;
            }
        }

        builder.setContentText(desc);
        // Posting under getId replaces this item's earlier notification instead of adding a new
        // one.
        getManager().notify(getId(), builder.build());
    }
}
