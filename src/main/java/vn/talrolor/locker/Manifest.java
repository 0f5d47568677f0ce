/*
 * Permission name strings for the app's own custom permissions, C2D messaging and new-SMS
 * listening.
 */
package vn.talrolor.locker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vn.talrolor.locker.permission.C2D_MESSAGE";
        public static final String LISTEN_NEW_SMS = "vn.talrolor.permission.LISTEN_NEW_SMS";
    }
}
