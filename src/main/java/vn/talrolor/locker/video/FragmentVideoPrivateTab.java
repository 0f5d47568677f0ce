/*
 * Lists the videos stored in the app's own video table. A tap plays a video, and in edit mode the
 * user can pick several videos to delete or export after a confirmation dialog. Edit mode is kept
 * in the adapter. Every change to it is followed by supportInvalidateOptionsMenu, so
 * onCreateOptionsMenu redraws the menu items and shows or hides the bottom delete/export bar to
 * match. updateActionButtonStatus keeps both buttons and the toolbar title in step with the number
 * of picked rows. The back key and the home button first leave edit mode, and they close the
 * activity only when edit mode is already off.
 */
package vn.talrolor.locker.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.video.adapter.PrivateVideoAdapter;
import vn.talrolor.locker.video.model.VideoEntry;

public class FragmentVideoPrivateTab extends Fragment implements View.OnClickListener {

    ListView listVideo;
    ArrayList<VideoEntry> list;
    PrivateVideoAdapter adapter;
    View layoutEmpty, layoutContent;
    /**
     * activity and actionBar are set in onCreateView. The click handlers, menu code and back
     * handling all rely on that having run first.
     */
    VideoActivity activity;
    ActionBar actionBar;
    View actionButton;
    Button delete, export;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (VideoActivity) getActivity();
        actionBar = ((VideoActivity) getActivity()).getSupportActionBar();
        // Reads the whole table on each view creation, ordered newest date_modified first. The
        // adapter shares this list.
        list = VideoHelper.getAllItemVideo();
        Log.v("XMOB", "Size smsprivate images :"+list.size());
        View rootView = inflater.inflate(R.layout.fragment_video_private_tab, container, false);

        layoutContent = rootView.findViewById(R.id.layout_content);
        layoutEmpty = rootView.findViewById(R.id.layout_empty_status);
        TextView text = (TextView) layoutEmpty.findViewById(R.id.empty_status);
        // The string resource holds HTML markup, so fromHtml renders its tags instead of showing
        // them as literal text.
        text.setText(Html.fromHtml(getString(R.string.video_private_empty)));

        AppController.loadAds((AdView) rootView.findViewById(R.id.adView));

        listVideo = (ListView) rootView.findViewById(R.id.list_private_album);
        actionButton  = rootView.findViewById(R.id.layout_button);
        delete = (Button) rootView.findViewById(R.id.delete);
        export = (Button) rootView.findViewById(R.id.export);

        adapter = new PrivateVideoAdapter(activity, list);
        // Runs after the adapter exists because it asks the adapter whether it is empty. It runs
        // again after every delete or export.
        checkEmptyList();
        listVideo.setAdapter(adapter);
        listVideo.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                VideoEntry video = (VideoEntry) parent.getItemAtPosition(position);
                // In edit mode a tap only flips the row's ispicked flag and refreshes the picked
                // count. It never starts playback.
                if (adapter.isEditMode()) {
                    video.ispicked = !video.ispicked;
                    adapter.notifyDataSetChanged();
                    updateActionButtonStatus();
                } else {
                    // A null source counts as a local video, so it plays at once. Only rows whose
                    // source is exactly SOURCE_DOWNLOAD get the status check.
                    if (video.source != null && video.source.equals(VideoEntry.SOURCE_DOWNLOAD)) {
                        // downloaded videos are playable only once the download has completed
                        if (video.status == VideoEntry.STATUS_COMPLETED) {
                            //Go to activity video player
                            Intent intent = new Intent(activity, VideoPlayerActivity.class);
                            intent.putExtra("path", video.path);
                            activity.startActivity(intent);
                        } else return;
                    } else {
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("path", video.path);
                        activity.startActivity(intent);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * The menu is rebuilt after each supportInvalidateOptionsMenu call, and that is where the UI
     * follows edit mode. Outside edit mode only the select toggle shows and the bottom bar is
     * hidden. Inside edit mode select-all and deselect-all show and the bar appears.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_image_private, menu);
        MenuItem optionselect = menu.findItem(R.id.ic_action_option_select);
        MenuItem selectall = menu.findItem(R.id.ic_action_select_all);
        MenuItem deselectall = menu.findItem(R.id.ic_action_deselect_all);
        if (adapter.isEditMode()) {
            optionselect.setVisible(false);
            selectall.setVisible(true);
            deselectall.setVisible(true);
            actionButton.setVisibility(View.VISIBLE);
        } else {
            optionselect.setVisible(true);
            selectall.setVisible(false);
            deselectall.setVisible(false);
            actionButton.setVisibility(View.GONE);
        }
        // Refreshing here keeps the title and the buttons matching the current picks every time
        // the menu is rebuilt.
        updateActionButtonStatus();
    }

    /**
     * With at least one pick, both buttons are enabled and the title shows the count through the
     * format resource; for example, 3 picks puts 3 into that string. With zero picks both buttons
     * are disabled and the title goes back to the plain activity title.
     */
    private void updateActionButtonStatus() {
        int totalpick = adapter.getTotalPick();
        if (totalpick > 0) {
            delete.setClickable(true);
            delete.setEnabled(true);
            // Listeners are attached only on this branch, so the buttons have no handler until the
            // first pick. After that they keep the listener and are simply disabled when nothing
            // is picked.
            delete.setOnClickListener(this);
            export.setClickable(true);
            export.setEnabled(true);
            export.setOnClickListener(this);
            actionBar.setTitle(String.format(getResources().getString(R.string.video_number_video_picker), totalpick));
        } else {
            delete.setClickable(false);
            delete.setEnabled(false);
            export.setClickable(false);
            export.setEnabled(false);
            actionBar.setTitle(R.string.video_activity_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // If edit mode is on, home only leaves it. The activity finishes only when there
                // was no edit mode to leave.
                if (!checkEditModeInBackPress()) {
                    activity.finish();
                }
                break;
            case R.id.ic_action_option_select:
                AppTracker.trackerButton(activity, "change_edit_mode");
                // Flips the adapter flag only. The menu invalidation on the next line is what
                // makes onCreateOptionsMenu show the matching items and bottom bar.
                adapter.setEditMode(!adapter.isEditMode());
                activity.supportInvalidateOptionsMenu();
                break;
            case R.id.ic_action_select_all:
                adapter.selectAll();
                updateActionButtonStatus();
                break;
            case R.id.ic_action_deselect_all:
                adapter.deselectAll();
                updateActionButtonStatus();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, otherwise its key listener would never
        // see the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is checked. Returning true consumes it when it
                // closed edit mode, so the activity stays open.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return checkEditModeInBackPress();
                }
                return false;
            }
        });
    }

    /**
     * Returns true when it handled back by leaving edit mode, and false when there was nothing to
     * leave, so the caller goes on with normal back handling. The null check covers a call made
     * before onCreateView has built the adapter.
     */
    private boolean checkEditModeInBackPress() {
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            activity.supportInvalidateOptionsMenu();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete: {
                // Both dialogs take the same steps on accept: the adapter performs the action,
                // edit mode is closed, then the empty state is checked again because the action
                // may have removed the last rows. Cancel leaves the picks untouched.
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                        .setTitle(R.string.video_delete_dialog_title)
                        .setMessage(Html.fromHtml(getString(R.string.video_delete_dialog_description)))
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppTracker.trackerButton(activity, "delete_private_video");
                                adapter.deletePrivateVideo();
                                switchToDetailMode();
                                checkEmptyList();
                            }
                        })
                        .show();
                break;
            }
            case R.id.export: {
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                        .setTitle(R.string.video_unlock_dialog_title)
                        .setMessage(R.string.image_unlock_dialog_description)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppTracker.trackerButton(activity, "export_private_video");
                                adapter.exportPrivateVideo();
                                switchToDetailMode();
                                checkEmptyList();
                            }
                        })
                        .show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Public so it can be called again whenever the adapter's contents change. It needs the views
     * from onCreateView to exist.
     */
    public void checkEmptyList() {
        if (adapter.isEmpty()) {
            layoutContent.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Leaving edit mode and requesting a menu rebuild makes onCreateOptionsMenu hide the bottom
     * bar and restore the select toggle.
     */
    public void switchToDetailMode() {
        adapter.setEditMode(false);
        activity.supportInvalidateOptionsMenu();
    }

}
