package vn.talrolor.locker.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.talrolor.locker.R;
import vn.talrolor.locker.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private void write(Intent intent, String text) {
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.note_body)).setText(text);
        shadowOf(edit).clickMenuItem(R.id.menu_note_edit_save);
    }

    @Test
    public void noteIsWrittenListedAndEdited() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_note).performClick();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        write(add, "first");
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        ListView list = (ListView) main.findViewById(R.id.main_note_list);
        assertEquals("first", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        write(open, "second");
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(1, list.getCount());
        assertEquals("second", list.getItemAtPosition(0));
    }
}
