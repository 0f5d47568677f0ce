package vn.talrolor.locker.smscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.providers.CallLogProvider;
import com.android.providers.ContactsProvider;
import com.android.providers.SmsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.calllog.CallLogReceiver;
import vn.talrolor.locker.smscall.calllog.PopupMissCallActivity;
import vn.talrolor.locker.smscall.database.CallLogHelper;
import vn.talrolor.locker.smscall.database.ContactDetail;
import vn.talrolor.locker.smscall.database.ContactHelper;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private static final String FRIEND = "0901234567";
    private static final String STRANGER = "0907654321";
    private Context context;

    @Before
    public void phone() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        context = RuntimeEnvironment.getApplication();
        ContactDetail friend = new ContactDetail();
        friend.number = FRIEND;
        friend.display_name = "Friend";
        ContactHelper.addContactToPrivate(context, friend);
    }

    /** A call rings and ends unanswered; the phone then writes it to its call log. */
    private void missedCall(String number) {
        new CallLogReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, number);
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("date", System.currentTimeMillis());
        call.put("type", CallLog.Calls.MISSED_TYPE);
        context.getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void missedCallFromAPrivateContactGoesToThePrivateLog() {
        missedCall(FRIEND);
        assertEquals(1, CallLogHelper.getAllPrivateCallLog().size());
        assertEquals(0, CallLogHelper.getAllPublicCallLogByNumber(context.getContentResolver(), FRIEND).size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missedCallFromAnyoneElseShowsThePopup() {
        missedCall(STRANGER);
        assertEquals(0, CallLogHelper.getAllPrivateCallLog().size());
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopupMissCallActivity.class.getName(), popup.getComponent().getClassName());
        PopupMissCallActivity activity = Robolectric.buildActivity(PopupMissCallActivity.class, popup).setup().get();
        assertEquals(STRANGER, ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());

        missedCall(STRANGER);
        assertEquals(PopupMissCallActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
