/*
 * Stand-in for the hidden platform interface of the phone service (a device part): only the
 * endCall() that CallLogReceiver calls. Compiled against only; the build removes its class so that
 * at run time the platform's own interface is the one loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
