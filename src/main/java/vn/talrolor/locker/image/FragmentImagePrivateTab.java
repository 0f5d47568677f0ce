/*
 * Shows the app's private images in a grid and offers an edit mode for picking several images to
 * delete or export. The adapter owns the edit-mode flag and the picked flags. Toggling the mode
 * invalidates the options menu, and onCreateOptionsMenu then shows the matching menu items and the
 * bottom button bar and refreshes the button state and title. Back and home first leave edit mode
 * and only close the activity when edit mode was already off. After a confirmed delete or export,
 * checkEmptyList swaps the grid for the empty-state message when nothing is left.
 */
package vn.talrolor.locker.image;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.image.adapter.PrivateImageAdapter;
import vn.talrolor.locker.image.model.PrivateImageEntry;

public class FragmentImagePrivateTab extends Fragment implements View.OnClickListener {

    Button export;
    View layoutContent;
    View layoutEmpty;
    Button delete;
    GridView gridImage;
    ImageActivity activity;
    PrivateImageAdapter adapter;
    ActionBar actionBar;
    View actionButton;
    /**
     * Loaded once per view creation from ImageHelper and shared with the adapter. It must be
     * non-null because its size is logged at once.
     */
    ArrayList<PrivateImageEntry> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ImageActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        list = ImageHelper.getAllItemImage();
        Log.v("XMOB", "Size smsprivate images :" + list.size());
        View root = inflater.inflate(R.layout.fragment_image_private_tab, container, false);
        layoutContent = root.findViewById(R.id.layout_content);
        layoutEmpty = root.findViewById(R.id.layout_empty_status);
        TextView empty_status = (TextView) layoutEmpty.findViewById(R.id.empty_status);
        empty_status.setText(Html.fromHtml(getString(R.string.image_private_empty)));
        AdView adView = (AdView) root.findViewById(R.id.adView);
        AppController.loadAds(adView);
        gridImage = (GridView) root.findViewById(R.id.grid_private_album);
        actionButton = root.findViewById(R.id.layout_button);
        delete = (Button) root.findViewById(R.id.delete);
        export = (Button) root.findViewById(R.id.export);
        delete.setOnClickListener(this);
        export.setOnClickListener(this);
        adapter = new PrivateImageAdapter(activity, list);
        // This can run before setAdapter because it reads the adapter, not the grid.
        checkEmptyList();
        gridImage.setAdapter(adapter);
        gridImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap flips the image's picked flag and refreshes the count and
                // buttons. Otherwise it opens ImageViewerActivity with only the grid position.
                if (adapter.isEditMode()) {
                    PrivateImageEntry image = (PrivateImageEntry) parent.getItemAtPosition(position);
                    image.isPicked = !image.isPicked;
                    adapter.notifyDataSetChanged();
                    updateActionButtonStatus();
                } else {
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Take focus so the back key reaches the key listener
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The listener is replaced on every resume. It reacts only to ACTION_UP, so one press is
        // handled once. Returning true consumes back only when edit mode was just turned off.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                    return checkEditModeInBackPress();
                else return false;
            }
        });
    }

    /**
     * Returns true only when it switched edit mode off. Callers treat false as leave to go ahead
     * with normal back or finish.
     */
    private boolean checkEditModeInBackPress() {
        boolean editMode = false;
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            activity.supportInvalidateOptionsMenu();
            editMode = true;
        }
        return editMode;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_image_private, menu);

        MenuItem optionselect = menu.findItem(R.id.ic_action_option_select);
        MenuItem selectall = menu.findItem(R.id.ic_action_select_all);
        MenuItem deselectall = menu.findItem(R.id.ic_action_deselect_all);

        // The adapter's mode decides the menu. Edit mode shows select-all, deselect-all and the
        // bottom buttons; normal mode shows only the option-select item.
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
        // Calling this here means every mode change also resets the title and enabled state.
        updateActionButtonStatus();
    }

    /**
     * Enables delete and export only when at least one image is picked. For example, 3 picked sets
     * enabled buttons and a title formatted with 3; 0 picked disables both and restores the
     * default title.
     */
    private void updateActionButtonStatus() {
        int totalpick = adapter.getTotalPick();
        if (totalpick > 0) {
            delete.setClickable(true);
            delete.setEnabled(true);
            delete.setOnClickListener(this);
            export.setClickable(true);
            export.setEnabled(true);
            export.setOnClickListener(this);
            actionBar.setTitle(String.format(getResources().getString(R.string.image_number_image_picker), totalpick));
        } else {
            delete.setClickable(false);
            delete.setEnabled(false);
            export.setClickable(false);
            export.setEnabled(false);
            actionBar.setTitle(R.string.image_activity_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is always consumed here. It closes the activity only when not in edit mode.
                if (!checkEditModeInBackPress()) {
                    activity.finish();
                }
                return true;
            case R.id.ic_action_select_all:
                adapter.selectAll();
                updateActionButtonStatus();
                break;
            case R.id.ic_action_deselect_all:
                adapter.deselectAll();
                updateActionButtonStatus();
                break;
            case R.id.ic_action_option_select:
                AppTracker.trackerButton(activity, "edit_mode");
                // Flips the mode; invalidating the menu makes onCreateOptionsMenu rebuild the menu
                // and button bar.
                adapter.setEditMode(!adapter.isEditMode());
                activity.supportInvalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                        .setTitle(R.string.image_delete_dialog_title)
                        .setMessage(Html.fromHtml(getString(R.string.image_delete_dialog_description)))
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppTracker.trackerButton(activity, "delete");
                                // The adapter performs the deletion on the picked images. The
                                // empty check then runs so the empty-state layout appears if the
                                // grid is now empty.
                                adapter.deletePrivateImage();
                                checkEmptyList();
                            }
                        }).show();
                break;
            case R.id.export:
                new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                        .setTitle(R.string.image_unlock_dialog_title)
                        .setMessage(R.string.image_unlock_dialog_description)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppTracker.trackerButton(activity, "export");
                                // Same flow as delete: the adapter exports the picked images, then
                                // the empty state is rechecked.
                                adapter.exportPrivateImage();
                                checkEmptyList();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Uses the adapter's count, so it reflects deletions and exports the adapter has applied to
     * its data.
     */
    public void checkEmptyList() {
        if (adapter.isEmpty()) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
        }
    }
}
