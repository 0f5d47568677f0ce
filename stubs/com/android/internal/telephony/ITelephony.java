/*
 * Stand-in for the hidden platform interface of the phone service (a device part): only the
 * endCall() that CallLogReceiver calls, so that the app compiles. On a device the platform's own
 * interface is the one loaded, and the phone service does the hanging up.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
