/*
 * Displays the app introduction, a string resource parsed as HTML, under a toolbar whose up arrow
 * closes the screen.
 */
package vn.talrolor.locker.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import vn.talrolor.locker.R;

public class AboutIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutapp);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Html.fromHtml turns the markup in the resource into styled text before it is set on the
        // view.
        CharSequence content = Html.fromHtml(getString(R.string.about_app_intro));
        ((TextView)findViewById(R.id.app_description)).setText(content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_app_intro_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
