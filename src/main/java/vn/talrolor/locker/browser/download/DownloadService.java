/*
 * Runs downloads in a service driven by intent actions: add, resume, pause and cancel arrive
 * through onStartCommand and are carried out on FileDownloader and on the video entries kept by
 * VideoHelper. addToQueue records a pending entry when its id is new and starts a task whose
 * events go to the shared NotificationListener. removeFromQueue pauses the task, clears
 * notifications, and deletes the entry and its file. Results are announced by broadcasts carrying
 * the id. onCreate binds FileDownloader before re-queueing entries left in progress, and onDestroy
 * and onTaskRemoved pause all tasks and unbind.
 */
package vn.talrolor.locker.browser.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.DBConnect;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.model.VideoEntry;

public class DownloadService extends Service {
    /**
     * Command actions read by onStartCommand; ADD and CANCEL also serve as the action names of the
     * broadcasts this class sends.
     */
    public final static String ACTION_ADD_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.ADD";
    public final static String ACTION_PAUSE_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.PAUSE";
    public final static String ACTION_CANCEL_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.CANCEL";
    public final static String ACTION_RESUME_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.RESUME";

    /**
     * Status action names; none of them is sent from this class.
     */
    public final static String ACTION_PROGRESS_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.PROGRESS";
    public final static String ACTION_ERROR_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.ERROR";
    public final static String ACTION_WARN_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.WARN";
    public final static String ACTION_COMPLETE_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.COMPLETE";
    public final static String ACTION_PENDING_DOWNLOAD = "vn.talrolor.mydownloader.service.download.action.PENDING";


    /**
     * Bound clients get this binder and reach the running instance through getService.
     */
    private final IBinder downloadServiceBinder = new DownloadServiceBinder();
    private DBConnect dbConnect;
    private NotificationListener notificationListener;

    @Override
    public IBinder onBind(Intent intent) {
        return downloadServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both objects are created at most once per instance, and the listener must exist before
        // addToQueue below hands it to the tasks.
        if(notificationListener == null)
            notificationListener = new NotificationListener(this);
        if(dbConnect == null)
            dbConnect = new DBConnect(getApplicationContext());

        FileDownloader.getImpl().bindService();
        List<VideoEntry> listDownloads = VideoHelper.getAllItemVideoDownload();
        // re-queue entries left in progress
        for(VideoEntry item : listDownloads){
            // Entries in progress are started again on every service creation, so a restart
            // resumes them without user action.
            if(item.status == VideoEntry.STATUS_PROGRESS){
                addToQueue(item.id, item.name, item.url, item.path);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts a sticky service; there is no command to
        // run, so the service only asks to stay sticky.
        if (intent == null)
            return START_STICKY;
        if (intent.getAction() == null)
            return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();
        // A missing id extra reads as 0.
        int downloadId = intent.getIntExtra("id", 0);

        AppTracker.log(this, "Action : " + action +" , ID : "+downloadId);
        switch (action) {
            case ACTION_ADD_DOWNLOAD: {
                String name = intent.getStringExtra("name");
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");

                addToQueue(downloadId, name, url, path);
                break;
            }

            case ACTION_PAUSE_DOWNLOAD: {
                // Only the downloader task is paused; the entry and the partial file stay in
                // place.
                FileDownloader.getImpl().pause(downloadId);
                break;
            }

            // Resume takes the same path as add: addToQueue finds the known entry and starts a new
            // task for the given url and path.
            case ACTION_RESUME_DOWNLOAD: {
                String name = intent.getStringExtra("name");
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");

                addToQueue(downloadId, name, url, path);
                break;
            }


            case ACTION_CANCEL_DOWNLOAD: {
                removeFromQueue(downloadId);
                break;
            }
            default:

                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Adds a new pending VideoEntry only if the id is unknown, then always starts a
     * FileDownloader task and broadcasts ACTION_ADD_DOWNLOAD with the entry id.
     */
    private void addToQueue(int id, String name, String url, String path) {
        VideoEntry item = null;
        if(!VideoHelper.containItemDownload(id)) {
            item = new VideoEntry(id, name, url, path);
            item.date_modified = System.currentTimeMillis();
            item.status = VideoEntry.STATUS_PENDING;
            item.source = VideoEntry.SOURCE_DOWNLOAD;
            VideoHelper.addItemVideo(item);
        }else {
            item = VideoHelper.getItemDownloadById(id);
        }
        // The task reports progress to notificationListener at most once every 500 ms.
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressMinInterval(500)
                .setListener(notificationListener)
                .start();
        Intent intent = new Intent(ACTION_ADD_DOWNLOAD);
        intent.putExtra("id", item.id);
        sendBroadcast(intent);
    }

    private void removeFromQueue(int id) {
        // The task is paused first so it stops writing before its file is deleted below.
        FileDownloader.getImpl().pause(id);
        VideoEntry item = VideoHelper.getItemDownloadById(id);
        // Failures while clearing notifications are only logged, so the entry and the file are
        // still removed.
        try{
            notificationListener.getHelper().cancel(id);
            NotificationManager manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            manager.cancel(id);
            // Passing true also removes the foreground notification.
            FileDownloader.getImpl().stopForeground(true);
        }catch (Exception ex)
        {
            AppTracker.log(this, Log.getStackTraceString(ex));
        }

        if(item!=null) {
            VideoHelper.deleteItemVideo(item);
            File file = new File(item.path);
            if(file.exists()){
                file.delete();
            }
        }
        // The cancel broadcast goes out even when no entry matched the id.
        Intent intent = new Intent(DownloadService.ACTION_CANCEL_DOWNLOAD);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        AppTracker.log(this, "onDestroy");
        super.onDestroy();
        dbConnect = null;
        // Pausing all tasks before unbinding leaves partial files on disk; onCreate re-queues
        // entries whose status is still in progress.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppTracker.log(this, "onTaskRemoved");
        // Removing the app's task pauses and unbinds the same way as onDestroy, but the service
        // itself is not stopped here.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        super.onTaskRemoved(rootIntent);
    }

    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }


}
