package vn.talrolor.locker.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** Sounds the phone's notification tone, as when a new message comes in. */
public class SoundUtils {

    public static void makeSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
