/*
 * The main screen, reached once the password is set or entered: each button opens one part of the
 * app, and the screens it opens come back here.
 */
package vn.talrolor.locker.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import vn.talrolor.locker.AppTracker;
import vn.talrolor.locker.R;
import vn.talrolor.locker.intro.HelpActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppTracker.trackerScreen(this);
        findViewById(R.id.main_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
        }
    }
}
