/*
 * Shows a short "SMS not delivered" toast when the broadcast arrives with result code
 * RESULT_CANCELED; every other result code is ignored.
 */
package vn.talrolor.locker.smscall.smspublic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeliveryBroadcastReceiver extends BroadcastReceiver {
    public static final String SMS_DELIVERED = "vn.talrolor.locker.action.SMS_DELIVERED";

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
            case Activity.RESULT_CANCELED:
                Toast.makeText(context, "SMS not delivered", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
