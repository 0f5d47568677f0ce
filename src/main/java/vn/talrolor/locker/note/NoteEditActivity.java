/*
 * Edits an existing note or creates a new one. The intent's "id" extra selects a stored row
 * through NoteHelper; with no match, the screen starts blank and shows the current time. A text
 * watcher sets isEditNote on the first change and swaps the share action for save. Saving,
 * pressing back or pressing Up with unsaved edits all run updateNote, which inserts or updates the
 * row and reports RESULT_OK to the caller. The menu items are only captured in
 * onPrepareOptionsMenu, so they can still be null while text changes.
 */
package vn.talrolor.locker.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.utils.DateUtils;

public class NoteEditActivity extends AppCompatActivity {

    private EditText noteEditText;
    private TextView noteTime;
    private MenuItem saveMenuItem;
    private MenuItem shareMenuItem;
    /**
     * Row id of the note on screen. The -1 default, or any value <= 0, means the note is not
     * stored yet; the first save replaces it with the inserted row id.
     */
    private int id;
    /**
     * True from the first text change until the next save. It decides whether leaving the screen
     * saves, and it drives the save/share visibility.
     */
    private boolean isEditNote = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);
        AppTracker.trackerScreen(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.note_edit_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noteEditText = (EditText) findViewById(R.id.note_body);
        noteTime = (TextView) findViewById(R.id.note_time);
        id = getIntent().getIntExtra("id", -1);
        // Returns null when no row matches, including for the -1 default, and that selects the
        // new-note branch.
        NoteDetail noteDetail = NoteHelper.getNoteById(id);
        if (noteDetail != null) {
            noteEditText.setText(noteDetail.body);
            noteTime.setText(DateUtils.convertTimeDetail(noteDetail.date));
        } else {
            noteEditText.setHint(R.string.note_create_new_note);
            noteTime.setText(DateUtils.convertTimeDetail(System.currentTimeMillis()));
        }

        // Attached only after setText, so loading an existing body does not count as an edit.
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isEditNote) {
                    isEditNote = true;
                    // The menu may not be prepared yet. Both items are assigned together in
                    // onPrepareOptionsMenu, so checking one covers the other.
                    if (null != saveMenuItem) {
                        saveMenuItem.setVisible(true);
                        shareMenuItem.setVisible(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        saveMenuItem = menu.findItem(R.id.menu_note_edit_save);
        shareMenuItem = menu.findItem(R.id.menu_note_edit_share);
        // Save starts hidden and appears only after an edit. Share is also hidden while the note
        // has no stored row, since there is nothing saved to share.
        saveMenuItem.setVisible(false);
        if (id <= 0) {
            shareMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppTracker.trackerButton(this, "back");
                // Up saves pending edits before closing. The save action, by contrast, saves and
                // keeps the screen open.
                if (isEditNote) {
                    updateNote();
                }
                finish();
                break;
            case R.id.menu_note_edit_save:
                AppTracker.trackerButton(this, "save");
                updateNote();
                break;
            case R.id.menu_note_edit_share:
                shareNote();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareNote() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/html");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, noteEditText.getText().toString());
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
    }

    private void updateNote() {
        // The result is set before writing, so the caller receives RESULT_OK as soon as anything
        // has been saved on this screen.
        setResult(RESULT_OK);
        NoteDetail noteDetail = new NoteDetail();
        noteDetail.body = noteEditText.getText().toString();
        // The date is stamped at save time. An edited note therefore moves to the top of
        // getAllNote's newest-first order.
        noteDetail.date = System.currentTimeMillis();
        // The first save inserts and keeps the new row id, so later saves on this screen update
        // that row instead of inserting again. If the insert fails it returns -1, which leaves id
        // non-positive.
        if (id <= 0) {
            id = (int) NoteHelper.addNote(noteDetail);
        } else {
            noteDetail.id = id;
            NoteHelper.updateNote(noteDetail);
        }
        isEditNote = false;
        hideKeyboard();
        saveMenuItem.setVisible(false);
        shareMenuItem.setVisible(true);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Same rule as Up: unsaved edits are written before the screen closes.
        if (isEditNote) {
            updateNote();
        }
        super.onBackPressed();
    }
}
