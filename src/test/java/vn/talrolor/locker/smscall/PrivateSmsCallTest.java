package vn.talrolor.locker.smscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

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
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import vn.talrolor.locker.AppController;
import vn.talrolor.locker.R;
import vn.talrolor.locker.smscall.calllog.FragmentCallLog;
import vn.talrolor.locker.smscall.contact.FragmentPrivateContact;
import vn.talrolor.locker.smscall.contact.PickContactActivity;
import vn.talrolor.locker.smscall.database.CallLogHelper;
import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;
import vn.talrolor.locker.smscall.smsprivate.FragmentPrivateMessage;
import vn.talrolor.locker.smscall.smsprivate.UnlockPrivateSmsActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivateSmsCallTest {

    private static final String FRIEND = "0901234567";
    private ContentResolver resolver;

    @Before
    public void phone() {
        // The phone's own providers, and this app as the default SMS app.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        TelephonyManager.disableServiceHandleCaching();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put("contact_id", 5);
        contact.put("display_name", "Friend");
        contact.put("data1", FRIEND);
        resolver.insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
        for (String other : new String[]{FRIEND, FRIEND, "0907654321"}) {
            ContentValues sms = new ContentValues();
            sms.put("address", other);
            sms.put("body", "hi from " + other);
            sms.put("date", System.currentTimeMillis());
            sms.put("type", 1);
            resolver.insert(Uri.parse("content://sms"), sms);
        }
        ContentValues call = new ContentValues();
        call.put("number", FRIEND);
        call.put("date", System.currentTimeMillis());
        call.put("type", 3);
        resolver.insert(Uri.parse("content://call_log/calls"), call);
    }

    private int publicCount(String uri) {
        try (Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void contactMadePrivateTakesItsMessagesAndCallsAlong() {
        SecuritySmsCallActivity smsCall = Robolectric.buildActivity(SecuritySmsCallActivity.class).setup().get();
        FragmentPrivateContact contacts = null;
        FragmentCallLog calls = null;
        for (Fragment tab : smsCall.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentPrivateContact) contacts = (FragmentPrivateContact) tab;
        }
        contacts.getView().findViewById(R.id.add_private_contact).performClick();
        Intent pick = shadowOf(smsCall).getNextStartedActivityForResult().intent;
        PickContactActivity picker = Robolectric.buildActivity(PickContactActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.list_public_contact);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_more_option).performClick();
        picker.findViewById(R.id.contact_add_private).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Friend", ContactHelper.getAllPrivateContacts().get(0).display_name);
        assertEquals(2, SMSHelper.getAllPrivateMessage().size());
        assertEquals(1, CallLogHelper.getAllPrivateCallLog().size());
        assertEquals(1, publicCount("content://sms"));
        assertEquals(0, publicCount("content://call_log/calls"));

        shadowOf(smsCall).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        for (Fragment tab : smsCall.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentPrivateContact) contacts = (FragmentPrivateContact) tab;
            if (tab instanceof FragmentCallLog) calls = (FragmentCallLog) tab;
        }
        assertEquals("Friend", rowText(contacts.getView(), R.id.list_private_contact, 0, R.id.item_contact_name));
        assertEquals("Friend", rowText(calls.getView(), R.id.list_calllog, 0, R.id.calllog_number));
    }

    private static String rowText(View page, int list, int position, int text) {
        RecyclerView rows = (RecyclerView) page.findViewById(list);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(text)).getText().toString();
    }

    @Test
    public void privateMessageTurnsFromSendingToSent() {
        ContactHelper.addContactToPrivate(RuntimeEnvironment.getApplication(), ContactHelper.getPublicContactFromAddress(resolver, FRIEND));
        SecuritySmsCallActivity smsCall = Robolectric.buildActivity(SecuritySmsCallActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment tab : smsCall.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentPrivateMessage)
                ((RecyclerView) tab.getView().findViewById(R.id.list_conversation)).findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        Intent open = shadowOf(smsCall).getNextStartedActivityForResult().intent;
        ComposeSmsActivity compose = Robolectric.buildActivity(ComposeSmsActivity.class, open).setup().get();
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        View send = compose.findViewById(R.id.sms_send);
        send.performClick();
        assertNull(radio.getLastSentTextMessageParams());

        View input = (View) send.getParent();
        EditText body = (EditText) input.findViewById(R.id.sms_body);
        body.setText(new String(new char[430]).replace('\0', 'a'));
        assertEquals("3", ((TextView) input.findViewById(R.id.sms_size)).getText().toString().split("/")[1]);
        body.setText("see you");
        send.performClick();
        ShadowLooper.idleMainLooper();
        View screen = compose.getWindow().getDecorView();
        int last = ((RecyclerView) screen.findViewById(R.id.conversation)).getAdapter().getItemCount() - 1;
        assertEquals(compose.getString(R.string.message_sms_sending), rowText(screen, R.id.conversation, last, R.id.sms_time));

        // The first message's report comes in after the second one was sent.
        PendingIntent seeYou = radio.getLastSentTextMessageParams().getSentIntent();
        body.setText("again");
        send.performClick();
        report(seeYou, Activity.RESULT_OK);
        for (SmsDetail sms : SMSHelper.getAllPrivateMessage()) {
            if (sms.body.equals("see you")) assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, sms.type);
        }
        assertNotEquals(compose.getString(R.string.message_sms_sending), rowText(screen, R.id.conversation, last, R.id.sms_time));

        radioReports(radio, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(compose.getString(R.string.sms_call_sms_send_fail), rowText(screen, R.id.conversation, last + 1, R.id.sms_time));
    }

    private static void radioReports(ShadowSmsManager radio, int result) {
        report(radio.getLastSentTextMessageParams().getSentIntent(), result);
    }

    private static void report(PendingIntent sent, int result) {
        try {
            sent.send(result);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static byte[] deliverPdu(String from, String text) {
        StringBuilder hex = new StringBuilder("0004");
        hex.append(String.format("%02X81", from.length()));
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        hex.append("0000").append("62122411000000").append(String.format("%02X", text.length()));
        int carry = 0, bits = 0;
        for (char c : text.toCharArray()) {
            carry |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                hex.append(String.format("%02X", carry & 0xFF));
                carry >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) hex.append(String.format("%02X", carry & 0xFF));
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }

    private void receive(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu(from, text)}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void incomingSmsFromAPrivateContactIsKeptPrivate() {
        ContactHelper.addContactToPrivate(RuntimeEnvironment.getApplication(), ContactHelper.getPublicContactFromAddress(resolver, FRIEND));
        receive(FRIEND, "secret");
        receive("0907654321", "hello");
        java.util.List<String> bodies = new java.util.ArrayList<>();
        for (SmsDetail sms : SMSHelper.getAllPrivateMessage()) bodies.add(sms.body);
        assertTrue(bodies.toString(), bodies.contains("secret"));
        assertEquals(3, bodies.size());
        assertEquals(2, publicCount("content://sms"));
    }

    @Test
    public void privateConversationOpensOnlyWithThePassword() {
        AppController.getInstance().setPassword("1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockPrivateSmsActivity.class).putExtra("number", FRIEND);
        UnlockPrivateSmsActivity unlock = Robolectric.buildActivity(UnlockPrivateSmsActivity.class, intent).setup().get();
        for (String digits : new String[]{"999", "1234"}) {
            for (char digit : digits.toCharArray()) {
                unlock.findViewById(unlock.getResources().getIdentifier("button" + digit, "id", unlock.getPackageName())).performClick();
            }
            unlock.findViewById(R.id.accept).performClick();
            if (digits.equals("999")) {
                assertNull(shadowOf(unlock).getNextStartedActivity());
                assertEquals(unlock.getString(R.string.applock_enter_password_wrong),
                        ((EditText) unlock.findViewById(R.id.password)).getHint().toString());
            }
        }
        Intent open = shadowOf(unlock).getNextStartedActivity();
        assertEquals(ComposeSmsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isprivate", false));
        assertEquals(FRIEND, open.getStringExtra("number"));
    }

    @Test
    public void aNewMessageMovesItsConversationToTheTopAndTheRestShiftDown() {
        SecuritySmsCallActivity smsCall = Robolectric.buildActivity(SecuritySmsCallActivity.class).setup().get();
        java.util.List<java.util.ArrayList<vn.talrolor.locker.smscall.database.ConversationDetail>> lists = new java.util.ArrayList<>();
        for (int list = 0; list < 2; list++) {
            lists.add(new java.util.ArrayList<>());
            for (int id = 1; id <= 3; id++) lists.get(list).add(new vn.talrolor.locker.smscall.database.ConversationDetail(id, list == 0));
        }
        SmsDetail sms = new SmsDetail();
        sms.thread_id = 3;
        sms.body = "news";
        new vn.talrolor.locker.smscall.smsprivate.ListPrivateConversationAdapter(smsCall, lists.get(0), null).addNewMessage(sms);
        new vn.talrolor.locker.smscall.smspublic.ListConversationAdapter(smsCall, lists.get(1), null).newMessage(sms);
        for (java.util.ArrayList<vn.talrolor.locker.smscall.database.ConversationDetail> list : lists) {
            assertEquals(java.util.Arrays.asList(3, 1, 2), java.util.Arrays.asList(list.get(0).id, list.get(1).id, list.get(2).id));
        }
    }

    @Test
    public void aNewRecipientWithAnEmptyMessageSendsNothing() {
        ComposeSmsActivity compose = Robolectric.buildActivity(ComposeSmsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComposeSmsActivity.class)).setup().get();
        ((TextView) compose.findViewById(R.id.sms_sender)).setText("0907654321");
        compose.findViewById(R.id.sms_send).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(3, publicCount("content://sms"));
    }

    @Test
    public void editingAPrivateContactTakesTypedText() {
        ContactHelper.addContactToPrivate(RuntimeEnvironment.getApplication(), ContactHelper.getPublicContactFromAddress(resolver, FRIEND));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), vn.talrolor.locker.smscall.contact.PrivateContactDetailActivity.class)
                .putExtra("id", ContactHelper.getAllPrivateContacts().get(0).id);
        Activity detail = Robolectric.buildActivity(vn.talrolor.locker.smscall.contact.PrivateContactDetailActivity.class, open).setup().get();
        shadowOf(detail).clickMenuItem(R.id.contact_edit);
        detail.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        EditText name = (EditText) detail.findViewById(R.id.contact_name);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, name.getInputType() & android.text.InputType.TYPE_MASK_CLASS);
    }
}
