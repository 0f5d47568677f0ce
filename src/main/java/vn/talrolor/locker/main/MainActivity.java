/*
 * The main screen, reached once the password is set or entered: each button opens one part of the
 * app, the private notes are listed below them, and the screens it opens come back here.
 */
package vn.talrolor.locker.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.about.AboutActivity;
import vn.talrolor.locker.applock.ApplockActivity;
import vn.talrolor.locker.browser.WebActivity;
import vn.talrolor.locker.image.ImageActivity;
import vn.talrolor.locker.intro.HelpActivity;
import vn.talrolor.locker.note.NoteDetail;
import vn.talrolor.locker.note.NoteEditActivity;
import vn.talrolor.locker.note.NoteHelper;
import vn.talrolor.locker.recovery.RecoveryActivity;
import vn.talrolor.locker.smscall.SecuritySmsCallActivity;
import vn.talrolor.locker.video.VideoActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_NOTE = 1;

    private ListView noteList;
    private List<NoteDetail> notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppTracker.trackerScreen(this);
        int[] buttons = {R.id.main_image, R.id.main_video, R.id.main_browser, R.id.main_note, R.id.main_smscall,
                R.id.main_applock, R.id.main_recovery, R.id.main_about, R.id.main_help};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
        noteList = (ListView) findViewById(R.id.main_note_list);
        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNote(notes.get(position).id);
            }
        });
        showNotes();
    }

    private void showNotes() {
        notes = NoteHelper.getAllNote();
        List<String> bodies = new ArrayList<>();
        for (NoteDetail note : notes) {
            bodies.add(note.body);
        }
        noteList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, bodies));
    }

    private void openNote(int id) {
        startActivityForResult(new Intent(this, NoteEditActivity.class).putExtra("id", id), REQUEST_CODE_NOTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOTE) {
            showNotes();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_image:
                startActivity(new Intent(this, ImageActivity.class));
                break;
            case R.id.main_video:
                startActivity(new Intent(this, VideoActivity.class));
                break;
            case R.id.main_browser:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.main_note:
                openNote(-1);
                break;
            case R.id.main_smscall:
                startActivity(new Intent(this, SecuritySmsCallActivity.class));
                break;
            case R.id.main_applock:
                startActivity(new Intent(this, ApplockActivity.class));
                break;
            case R.id.main_recovery:
                startActivity(new Intent(this, RecoveryActivity.class));
                break;
            case R.id.main_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.main_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }
    }
}
