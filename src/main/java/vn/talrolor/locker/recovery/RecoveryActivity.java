/*
 * Finds files in the app's image and video directories that no database entry refers to, and lets
 * the user restore or delete them all. The database lists are loaded once in onCreate. The scan
 * button starts a background task that checks each file name against those lists and fills
 * listImagesFile and listVideosFile. When the scan ends, onPostExecute shows the results in two
 * horizontal lists. The restore and delete buttons get listeners only if the scan found something;
 * each runs its own background task over the same two lists, then shows a dialog that closes the
 * screen.
 */
package vn.talrolor.locker.recovery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.image.ImageHelper;
import vn.talrolor.locker.image.model.PrivateImageEntry;
import vn.talrolor.locker.utils.FileUtils;
import vn.talrolor.locker.video.VideoHelper;
import vn.talrolor.locker.video.model.VideoEntry;
import vn.talrolor.locker.view.RecyclerViewEmptySupport;

public class RecoveryActivity extends AppCompatActivity {

    Button scanButton;
    Button restoreButton;
    Button deleteButton;
    RecyclerViewEmptySupport listImageRecycler;
    RecyclerViewEmptySupport listVideoRecycler;
    ProgressBar scanningBar;

    View layoutResult;
    View layoutResultButton;
    View layoutScan;

    /**
     * Files with no matching database entry. They are filled on the background thread, and read
     * only after the scan finishes, by the adapters and by the restore and delete tasks.
     */
    List<File> listImagesFile;
    List<File> listVideosFile;
    /**
     * Snapshots taken in onCreate. Records added afterwards are not seen by a scan.
     */
    ArrayList<PrivateImageEntry> listImagesDatabase;
    ArrayList<VideoEntry> listVideosDatabase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.recovery_title);
        AppTracker.trackerScreen(this);
        listImagesDatabase = ImageHelper.getAllItemImage();
        listVideosDatabase = VideoHelper.getAllItemVideo();

        layoutScan = findViewById(R.id.recovery_scan_layout);
        scanButton = (Button) findViewById(R.id.recovery_scan_button);
        scanningBar = (ProgressBar) findViewById(R.id.recovery_scanning);

        layoutResult = findViewById(R.id.recovery_scan_result_layout);
        listImageRecycler = (RecyclerViewEmptySupport) findViewById(R.id.recovery_list_image);
        listImageRecycler.setEmptyView(findViewById(R.id.recovery_list_image_empty));
        listVideoRecycler = (RecyclerViewEmptySupport) findViewById(R.id.recovery_list_video);
        listVideoRecycler.setEmptyView(findViewById(R.id.recovery_list_video_empty));

        layoutResultButton = findViewById(R.id.recovery_result_button_layout);
        deleteButton = (Button) findViewById(R.id.recovery_delete_button);
        restoreButton = (Button) findViewById(R.id.recovery_restore_button);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanStorage();
            }
        });
        // Created before the scan can run. The scan adds to these lists in place and never
        // replaces them.
        listImagesFile = new ArrayList<>();
        listVideosFile = new ArrayList<>();
    }

    private void scanStorage() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hiding the button also prevents a second scan, which would add duplicate files
                // to the same lists.
                scanButton.setVisibility(View.GONE);
                scanningBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A missing directory is skipped. Otherwise each file's name is checked
                    // against the database snapshot, and the file is kept only when no entry
                    // matches.
                    if (AppController.imageDirectory.exists()) {
                        for (File file : AppController.imageDirectory.listFiles()) {
                            if (!checkImageInDatabase(file.getName())) {
                                listImagesFile.add(file);
                            }
                        }
                    }

                    if (AppController.videoDirectory.exists()) {
                        for (File file : AppController.videoDirectory.listFiles()) {
                            if (!checkVideoInDatabase(file.getName())) {
                                listVideosFile.add(file);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                layoutScan.setVisibility(View.GONE);
                layoutResult.setVisibility(View.VISIBLE);
                listImageRecycler.setLayoutManager(new LinearLayoutManager(RecoveryActivity.this, LinearLayoutManager.HORIZONTAL, false));
                listImageRecycler.setAdapter(new ListImageAdapter(RecoveryActivity.this, listImagesFile));

                listVideoRecycler.setLayoutManager(new LinearLayoutManager(RecoveryActivity.this, LinearLayoutManager.HORIZONTAL, false));
                listVideoRecycler.setAdapter(new ListVideoAdapter(RecoveryActivity.this, listVideosFile));

                // When nothing was found, the buttons stay hidden and never receive listeners.
                if (listImagesFile.isEmpty() && listVideosFile.isEmpty()) {
                    layoutResultButton.setVisibility(View.GONE);
                } else {
                    layoutResultButton.setVisibility(View.VISIBLE);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRecoveryData();
                        }
                    });
                    restoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            restoreRecoveryData();
                        }
                    });
                }
            }
        }.execute();
    }

    private void restoreRecoveryData() {
        // The activity is passed as the task parameter and reaches FileUtils as params[0].
        new AsyncTask<Activity, Void, Void>() {

            ProgressDialog dialog;
            boolean restoreFailed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(RecoveryActivity.this);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Activity... params) {
                // Images are handled first, then videos, each file passed to FileUtils together
                // with the activity; a file that fails is left where it is and the rest go on.
                for (File file : listImagesFile) {
                    try {
                        FileUtils.restoreImage(params[0], file);
                    } catch (Exception e) {
                        restoreFailed = true;
                    }
                }
                for (File file : listVideosFile) {
                    try {
                        FileUtils.restoreVideo(params[0], file);
                    } catch (Exception e) {
                        restoreFailed = true;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dialog.dismiss();
                // The dialog cannot be cancelled, so OK is the only way out, and OK finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(RecoveryActivity.this, R.style.MyAlertDialogStyle);
                builder.setMessage(restoreFailed ? R.string.recovery_restore_fail : R.string.recovery_restore_all_success);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecoveryActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
                super.onPostExecute(aVoid);
            }
        }.execute(this);
    }

    private void deleteRecoveryData() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(RecoveryActivity.this);
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Removes each listed file from storage. The lists themselves are left
                    // unchanged.
                    for (File file : listImagesFile) {
                        file.delete();
                    }
                    for (File file : listVideosFile) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                dialog.dismiss();
                // Same non-cancellable dialog as restore: OK finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(RecoveryActivity.this, R.style.MyAlertDialogStyle);
                builder.setMessage(R.string.recovery_delete_all_success);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecoveryActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Compares with the file name of each stored video path. For example, a file named 1 matches a
     * path ending in /videos/1, but not one ending in /videos/19.
     */
    private boolean checkVideoInDatabase(String fileName) {
        for (VideoEntry video : listVideosDatabase) {
            if (new File(video.path).getName().equals(fileName)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Exact, case-sensitive comparison with each entry's privatename. For example, a.jpg does not
     * match A.jpg.
     */
    private boolean checkImageInDatabase(String fileName) {
        for (PrivateImageEntry image : listImagesDatabase) {
            if (image.privatename.equals(fileName)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without asking for confirmation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
