/*
 * Shows one album, passed in as the serializable "album" extra, as a grid of images. A tap toggles
 * an image's isPicked flag, and the title and done button follow the count of picked images.
 * Pressing done opens a confirmation dialog. Accepting it locks each picked image: it writes a
 * database row, moves the file to its private path, and removes the original from the media store.
 */
package vn.talrolor.locker.image;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.image.adapter.ImagePickerAdapter;
import vn.talrolor.locker.image.model.AlbumEntry;
import vn.talrolor.locker.image.model.ImageEntry;
import vn.talrolor.locker.image.model.PrivateImageEntry;
import vn.talrolor.locker.utils.FileUtils;

public class ImagePickerActivity extends AppCompatActivity implements View.OnClickListener {
    ImagePickerAdapter adapter;
    GridView gridImage;
    /**
     * Deserialized from the intent; the picked flags live on its ImageEntry objects, which the
     * adapter shares.
     */
    AlbumEntry album;
    Button done;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        AppTracker.trackerScreen(this);

        // The extra must be present, because album.name is read right after.
        album = (AlbumEntry) getIntent().getSerializableExtra("album");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setTitle(album.name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridImage = (GridView) findViewById(R.id.grid_album);
        // The adapter and this activity share album.imageList, so a flag set here is what the
        // adapter counts and draws.
        adapter = new ImagePickerAdapter(this,album.imageList);


        gridImage.setAdapter(adapter);


        gridImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageEntry image = (ImageEntry) parent.getItemAtPosition(position);
                // Flips the flag on the shared object, then the grid is redrawn and the button and
                // title are updated.
                image.isPicked = !image.isPicked;
                adapter.notifyDataSetChanged();
                updateDoneButtonStatus();
            }
        });

        // The done listener is attached only by updateDoneButtonStatus, once at least one image is
        // picked.
        done = (Button) findViewById(R.id.done);

    }

    /**
     * Cancel just dismisses the dialog; accept runs privateImage.
     */
    @Override
    public void onClick(View v) {
        //lock pick images
        new AlertDialog.Builder(this,R.style.AppTheme_AlertDialog)
                .setTitle(R.string.image_lock_dialog_title)
                .setMessage(R.string.image_lock_dialog_description)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privateImage();
                    }
                }).show();
    }

    private void privateImage(){
        AppTracker.trackerButton(this,"lock_image");

        // Each picked image is handled inside its own try, so an exception is printed rather than
        // propagated.
        for (ImageEntry image : album.getListPickImage()){
            try {
                PrivateImageEntry pimage = new PrivateImageEntry(image);

                //move file
                File from = new File(image.path);
                // The destination comes from pimage.privatename, the same value stored in the row,
                // so the viewer can rebuild this path later.
                String pathTo = FileUtils.fillPrivateImagePath(pimage.privatename);
                FileUtils.moveFile(image.path,pathTo);

                //insert db once the file is in place, so a failed move leaves no row behind
                ImageHelper.addItemImage(pimage);

                // xoa nguon
                FileUtils.deleteFileFromMediaStore(getContentResolver(),from);
            } catch (Exception e){
                e.printStackTrace();
            }
            finish();

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_picker, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Example: with 3 picked, the button is enabled and the title is image_number_image_picker
     * formatted with 3; with 0, the button is disabled and the album name comes back.
     */
    private void updateDoneButtonStatus(){
        int totalpick = adapter.getTotalPick();
        if (totalpick>0){
            done.setClickable(true);
            done.setEnabled(true);
            // Setting the listener again on later calls just replaces it with the same object.
            done.setOnClickListener(this);
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.image_number_image_picker), totalpick));

        } else {
            done.setClickable(false);
            done.setEnabled(false);
            getSupportActionBar().setTitle(album.name);
        }

    }

    /**
     * Home closes the screen; select all and deselect all change every flag through the adapter,
     * then refresh the button and title.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId){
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
        return super.onOptionsItemSelected(item);
    }
}
