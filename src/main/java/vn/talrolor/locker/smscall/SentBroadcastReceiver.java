package vn.talrolor.locker.smscall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;

/**
 * Marks a message sent once its last part reports RESULT_OK, or failed on any other result, and
 * tells an open conversation to show it.
 */
public class SentBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean sent = getResultCode() == Activity.RESULT_OK;
        if (sent && intent.getIntExtra("part", 0) < intent.getIntExtra("totalpart", 1) - 1)
            return;
        int id = intent.getIntExtra("id", -1);
        boolean isprivate = intent.getBooleanExtra("isprivate", false);
        SmsDetail sms = isprivate ? SMSHelper.getPrivateMessageById(id)
                : SMSHelper.getPublicSmsById(context.getContentResolver(), id);
        if (sms == null)
            return;
        sms.type = sent ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_FAILED;
        if (isprivate)
            SMSHelper.updatePrivateSms(sms);
        else
            SMSHelper.updatePublicMessage(context.getContentResolver(), sms);
        Intent update = new Intent(ComposeSmsActivity.ACTION_UPDATE_SEND_MESSAGE);
        update.putExtra("isprivate", isprivate);
        update.putExtra("sms", sms);
        context.sendBroadcast(update);
    }
}
