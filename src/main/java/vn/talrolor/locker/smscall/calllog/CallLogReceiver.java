/*
 * Reacts to phone-state broadcasts in two ways. A call from a number that ContactHelper reports as
 * a blocked private contact is hung up at once through the hidden telephony interface; any other
 * call gets a call-state listener that follows it to its end. Either path ends in addTracker,
 * which registers a one-shot BlockContentObserver on the system call log. When that log next
 * changes, the observer reads the newest entry and either moves that number's entries into the
 * private call log, or, for a missed call from anyone else, opens the missed-call popup.
 */
package vn.talrolor.locker.smscall.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

import vn.talrolor.locker.smscall.database.CallLogDetail;
import vn.talrolor.locker.smscall.database.CallLogHelper;
import vn.talrolor.locker.smscall.database.ContactHelper;

public class CallLogReceiver extends BroadcastReceiver {
    /**
     * Obtained by reflection from TelephonyManager just before use; only its endCall is called.
     */
    private ITelephony telephonyService;
    /**
     * Starts as the EXTRA_PHONE_NUMBER of the broadcast, which the platform fills for
     * outgoing-call broadcasts, and is replaced by the ringing number once the listener sees
     * CALL_STATE_RINGING.
     */
    String phoneNumber;
    Context context;
    /**
     * Last call state seen by PhoneStateChangeListener; it tells an answered call (OFFHOOK then
     * IDLE) and an unanswered one (RINGING then IDLE) apart from a bare IDLE event.
     */
    private int prev_state;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        Log.v("XMOB", "PHONE_STATE changed");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Incoming number of a ringing call; for other broadcasts this extra may be absent, and
        // the value is passed to the block check as is.
        String phone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (ContactHelper.containPrivateBlockContact(phone)) {
            try {
                Log.v("XMOB", "action reject :" + phone);
                // getITelephony is a non-public method of the runtime TelephonyManager class, so
                // it is looked up by name and made accessible before invoking it; any failure
                // lands in the catch below and the call simply keeps ringing.
                Class c = Class.forName(telephony.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                telephonyService = (ITelephony) m.invoke(telephony);
                telephonyService.endCall();
                Log.v("XMOB", "action reject completed : " + phone);
                // The hang-up makes the system write a call-log entry afterwards, so the observer
                // is registered now to move that entry into the private log once it appears.
                addTracker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A new listener is attached per broadcast; it only acts when the call returns to
            // IDLE, which is when the system has a finished call to log.
            telephony.listen(new PhoneStateChangeListener(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * One-shot observer on the system call log. It removes itself on its first change, so each
     * addTracker call handles exactly one update.
     */
    public class BlockContentObserver extends ContentObserver {
        public Context context;

        /**
         * Moves every public log entry for the number into the private log, one delete and one add
         * per entry. When isBlock is true, the entry with the same id as calllog is skipped
         * because checkPrivateContact has already moved it with the blocked type. Example: three
         * entries with ids 7, 8, 9 and calllog id 9 blocked gives 7 and 8 moved here and 9 left
         * alone.
         */
        public void removePublicCallLog(CallLogDetail calllog, boolean isBlock) {
            ArrayList<CallLogDetail> listCallLog = CallLogHelper.getAllPublicCallLogByNumber(context.getContentResolver(), calllog.number);
            Log.v("XMOB", "Remove public Calllog with number : " + calllog + " total remove : " + listCallLog.size());
            for (CallLogDetail item : listCallLog) {
                if (!isBlock || item.id != calllog.id) {
                    CallLogHelper.deletePublicCallLog(context.getContentResolver(), item);
                    CallLogHelper.addPrivateCallLog(item);
                }
            }
        }

        /**
         * Inspects only the newest call-log row. Private-contact calls are hidden from the public
         * log; missed calls from anyone else show the popup; all other calls are left untouched.
         */
        public void checkPrivateContact() {
            Log.v("XMOB", "check Private Contact");
            CallLogDetail calllog = CallLogHelper.getLastCallLog(context.getContentResolver());
            if (calllog != null && ContactHelper.containPrivateContact(calllog.number)) {
                boolean isBlock = false;
                // The platform's incoming and rejected types cover a blocked call, whether
                // it was answered or hung up by the receiver; outgoing calls to a blocked contact
                // are only moved, not relabelled.
                if (ContactHelper.containPrivateBlockContact(calllog.number) && calllog != null && (calllog.type == CallLog.Calls.INCOMING_TYPE || calllog.type == CallLog.Calls.REJECTED_TYPE)) {
                    Log.v("XMOB", "Refused phone number! done : " + calllog.number);
                    isBlock = true;
                    // Deleting before retyping to BLOCKED_TYPE keeps the public row's own fields
                    // intact for the delete; only the private copy carries the blocked type.
                    CallLogHelper.deletePublicCallLog(context.getContentResolver(), calllog);
                    // Private Call Log
                    calllog.type = CallLog.Calls.BLOCKED_TYPE;
                    CallLogHelper.addPrivateCallLog(calllog);
                }
                removePublicCallLog(calllog, isBlock);
            } else if (calllog != null && calllog.type == CallLog.Calls.MISSED_TYPE) {
                showPopupActivity(context, calllog);
            }
        }

        public void showPopupActivity(Context context, CallLogDetail missCall) {
            // The popup is started from a receiver context, not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required; CLEAR_TASK replaces any popup still showing.
            Intent intent = new Intent(context, PopupMissCallActivity.class);
            intent.putExtra("misscall", missCall);
            // Add flags for the activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        public BlockContentObserver(Context mContext, Handler handler) {
            super(handler);
            context = mContext;
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true lets changes made by this app's own content resolver also trigger
            // onChange.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.v("XMOB", "CallLog Database change");
            // Unregistering first means the deletes done by checkPrivateContact cannot re-enter
            // this observer and loop.
            context.getContentResolver().unregisterContentObserver(this);
            checkPrivateContact();
            super.onChange(selfChange);
        }
    }

    public void addTracker() {
        Log.v("XMOB", "add Tracker CallLog Database change");
        // Each call registers a new observer instance on the whole call-log tree, including
        // descendant URIs.
        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new BlockContentObserver(context, new Handler()));
    }

    /**
     * Inner class, so its state changes land in the enclosing receiver's prev_state and
     * phoneNumber.
     */
    private class PhoneStateChangeListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    prev_state = state;
                    phoneNumber = incomingNumber;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    prev_state = state;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    //call on hook
                    if ((prev_state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        // Setting IDLE here stops the RINGING check below from also matching, so a
                        // single hang-up registers only one observer.
                        prev_state = state;
                        Log.v("XMOB", "-> End call - " + phoneNumber);
                        addTracker();
                    }
                    //ringing ended without answer: rejected or missed call
                    if ((prev_state == TelephonyManager.CALL_STATE_RINGING)) {
                        prev_state = state;
                        Log.v("XMOB", "-> Reject or Miss call - " + phoneNumber);
                        addTracker();
                    }
                    // The call is over for this listener, so it stops listening and later calls
                    // are left to the listeners their own broadcasts attach.
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
