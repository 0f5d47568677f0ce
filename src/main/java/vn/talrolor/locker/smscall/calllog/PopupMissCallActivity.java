/*
 * Full-screen popup for a missed call, started by the call-log observer with the CallLogDetail
 * under the "misscall" extra. It shows the caller's name or number, the public contact's photo and
 * the call time. Any of its buttons or its background closes it, after first placing a call or
 * opening messaging when those were tapped.
 */
package vn.talrolor.locker.smscall.calllog;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.utils.DateUtils;
import vn.talrolor.locker.view.CircleImageView;

public class PopupMissCallActivity extends Activity implements View.OnClickListener {
    CallLogDetail missCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_misscall);


        // The key matches the one used by BlockContentObserver.showPopupActivity; the value
        // arrives as a serialized copy.
        missCall = (CallLogDetail) getIntent().getSerializableExtra("misscall");
        View cancel = findViewById(R.id.phone_cancel);
        View call = findViewById(R.id.phone_call);
        View message = findViewById(R.id.phone_message);
        TextView number = (TextView) findViewById(R.id.phone_number);
        // A null or empty name falls back to the raw number, for example a caller with no saved
        // name shows its number instead.
        if (missCall.name != null && !missCall.name.equals("")) {
            number.setText(missCall.name);
        } else {
            number.setText(missCall.number);
        }
        // The same light font is applied to the title and the number.
        Typeface type = Typeface.createFromAsset(getAssets(), "font/light.ttf");
        ((TextView) findViewById(R.id.misscall_title)).setTypeface(type);
        number.setTypeface(type);
        CircleImageView avatar = (CircleImageView) findViewById(R.id.misscall_avatar);
        // Uses the public contact's lookup URI stored on the log entry rather than the private
        // contact store.
        ContactDetail contact = ContactHelper.getPublicContactFromUri(getContentResolver(), missCall.lookup_uri);
        // Without a thumbnail URI, the large default avatar is shown.
        if (contact.photo_thumbnail_uri != null) {
            avatar.setImageURI(Uri.parse(contact.photo_thumbnail_uri));
        } else {
            avatar.setImageResource(R.drawable.item_avatar_big);
        }
        TextView time = (TextView) findViewById(R.id.phone_time);
        time.setText(DateUtils.convertTime(missCall.date));
        cancel.setOnClickListener(this);
        call.setOnClickListener(this);
        message.setOnClickListener(this);
        // Tapping the background counts as a click, so touching anywhere outside the buttons also
        // closes the popup.
        findViewById(R.id.background).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.v("XMOB", "Click on Miss Screen");
        switch (v.getId()) {
            case R.id.phone_cancel:
                Log.v("XMOB", "Popup Cancel");
                break;
            case R.id.phone_call:
                Log.v("XMOB", "Popup Make Phone Call");
                ContactHelper.makePhoneCall(this, missCall.number);
                break;
            case R.id.phone_message:
                Log.v("XMOB", "Popup Send Message");
                // The boolean differs from the fragment's call, which passes true.
                ContactHelper.sendMessenger(this, missCall.number, false);
                break;
        }
        // Reached for every click, including cancel and background, so the popup always closes
        // after one tap.
        finish();
    }
}
