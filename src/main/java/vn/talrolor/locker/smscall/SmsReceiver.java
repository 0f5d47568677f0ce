package vn.talrolor.locker.smscall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import vn.talrolor.locker.Manifest;

import vn.talrolor.locker.smscall.database.ContactHelper;
import vn.talrolor.locker.smscall.database.ConversationHelper;
import vn.talrolor.locker.smscall.database.SMSHelper;
import vn.talrolor.locker.smscall.database.SmsDetail;

public class SmsReceiver extends BroadcastReceiver {
	private static final String ACTION_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String ACTION_DELIVER = "android.provider.Telephony.SMS_DELIVER";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("XMOB", "MessageReceiver");
		boolean isPublicMessage = false;
		String strMessage = "";
		Bundle myBundle = intent.getExtras();
		String action = intent.getAction();
		SmsMessage[] messages = null;

		if (myBundle != null) {
			Object[] pdus = (Object[]) myBundle.get("pdus");
			if (pdus == null || pdus.length == 0) {
				return;
			}
			messages = new SmsMessage[pdus.length];
			for (int i = 0; i < messages.length; i++) {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					String format = myBundle.getString("format");
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
				} else {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				strMessage += messages[i].getMessageBody();
			}
			String sender = messages[0].getOriginatingAddress();

			/**
			 * Khi xay ra cac truong hop sau thi cho la xu ly bat tin nhan
			 */
			if ((ACTION_RECEIVED.equals(action) && !SMSHelper.isDefaultSms(context))
					|| ACTION_DELIVER.equals(action)) {
				isPublicMessage = !checkCatchNumber(sender);
				Uri uri;
				if (isPublicMessage) {
					Log.v("XMOB", "sms public SMS " + sender);
					uri = SMSHelper.addReceivedMessageToPublic(context.getContentResolver(), messages[0],
							strMessage);
					Intent publicMessageIntent = new Intent(ComposeSmsActivity.ACTION_NEW_PUBLIC_MESSAGE);
					publicMessageIntent.putExtra("uri", uri);
					publicMessageIntent.putExtra("address", sender);
					publicMessageIntent.putExtra("body", strMessage);
					context.sendOrderedBroadcast(publicMessageIntent, Manifest.permission.LISTEN_NEW_SMS);
				} else {
					if (!ContactHelper.containPrivateBlockContact(sender)) {
						Log.v("XMOB", "sms private SMS " + sender);
						SmsDetail sms = SMSHelper.addReceiveMessageToPrivate(messages[0], strMessage);
						Intent privateMessageIntent = new Intent(ComposeSmsActivity.ACTION_NEW_PRIVATE_MESSAGE);
						privateMessageIntent.putExtra("sms", sms);
						context.sendOrderedBroadcast(privateMessageIntent, Manifest.permission.LISTEN_NEW_SMS);
					}
					abortBroadcast();
				}
			}

		}
	}

	public boolean checkCatchNumber(String address) {
		return ConversationHelper.containAddress(address) > 0;
	}
}
