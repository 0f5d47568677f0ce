/*
 * Bridges the download library's per-task lifecycle callbacks to the rest of the app. Each
 * pending, progress, completed, paused, error or warn callback logs the task id and calls
 * postAction. postAction copies the downloader's current status into the stored VideoEntry, saves
 * it, and broadcasts an action intent carrying the id through the owning DownloadService. Only
 * then does the callback hand over to the base listener, so receivers hear of a change before the
 * notification is updated. create builds each notification item from the stored entry's name and
 * url.
 */
package vn.talrolor.locker.browser.download;

import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.model.VideoEntry;

public class NotificationListener extends FileDownloadNotificationListener {

    private DownloadService downloadService;

    public NotificationListener(final DownloadService downloadService) {
        // The helper is typed to NotificationItem, which matches the items create returns.
        super(new FileDownloadNotificationHelper<NotificationItem>());
        this.downloadService = downloadService;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // When no stored entry exists for the task id, the item still gets built with empty name
        // and url instead of returning null.
        VideoEntry item = VideoHelper.getItemDownloadById(task.getId());
        return item == null ? new NotificationItem(downloadService, task.getId(), "", "")
                : new NotificationItem(downloadService, task.getId(), item.name, item.url);
    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    public void destroyNotification(BaseDownloadTask task) {
        super.destroyNotification(task);
    }

    @Override
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem n) {
        // Always returning true tells the base listener not to cancel a task's notification item
        // when the task is destroyed, so the notification stays after the download ends.
        return true;
    }

    @Override
    protected boolean disableNotification(BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        AppTracker.log(this, "pending : " + task.getId());
        // The broadcast goes out before super, so a listening screen redraws before the base class
        // touches the notification.
        postAction(task, DownloadService.ACTION_PENDING_DOWNLOAD);
        super.pending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        AppTracker.log(this, "progress : " + task.getId());
        postAction(task, DownloadService.ACTION_PROGRESS_DOWNLOAD);
        super.progress(task, soFarBytes, totalBytes);
    }


    @Override
    protected void completed(BaseDownloadTask task) {
        AppTracker.log(this, "completed : " + task.getId());
        postAction(task, DownloadService.ACTION_COMPLETE_DOWNLOAD);
        super.completed(task);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        AppTracker.log(this, "paused : " + task.getId());
        postAction(task, DownloadService.ACTION_PAUSE_DOWNLOAD);
        super.paused(task, soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        AppTracker.log(this, "error : " + task.getId());
        postAction(task, DownloadService.ACTION_ERROR_DOWNLOAD);
        super.error(task, e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        AppTracker.log(this, "warn : " + task.getId());
        postAction(task, DownloadService.ACTION_WARN_DOWNLOAD);
        super.warn(task);
    }

    /**
     * Only tasks that have a stored VideoEntry are updated and broadcast; ids unknown to
     * VideoHelper are skipped silently. The status is read again from FileDownloader rather than
     * taken from the callback, so it reflects whatever the downloader reports right now. The "id"
     * extra is the key receivers use to find the row.
     */
    private void postAction(BaseDownloadTask task, String action) {
        int id = task.getId();
        VideoEntry item = VideoHelper.getItemDownloadById(id);
        if (item != null) {
            item.status = VideoEntry.convertToItemDownloadStatus(FileDownloader.getImpl().getStatus(id, item.path));
            VideoHelper.updateItemVideo(item);
            Intent intent = new Intent(action);
            intent.putExtra("id", task.getId());
            downloadService.sendBroadcast(intent);
        }
    }
}
