package vn.talrolor.locker.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates shown in lists, conversations, notes and call logs. Times are milliseconds since the epoch;
 * call durations are seconds.
 */
public class DateUtils {

    /**
     * The time alone for a date today, the day alone for an earlier one, as in a list of
     * conversations or calls.
     */
    public static String convertTime(long date) {
        return format(isToday(date) ? "HH:mm" : "dd/MM/yyyy", date);
    }

    /** The time of day, as under a message. */
    public static String convertTimeShort(long date) {
        return format("HH:mm", date);
    }

    /** The full date and time, as on a note or in a message's details. */
    public static String convertTimeDetail(long date) {
        return format("HH:mm:ss dd/MM/yyyy", date);
    }

    /** The time alone for a date today, the time and the day for an earlier one. */
    public static String convertTimeWithCheckSameCurrentTime(long date) {
        return format(isToday(date) ? "HH:mm" : "HH:mm dd/MM/yyyy", date);
    }

    /** A call's length in seconds as m:ss, or h:mm:ss from an hour on: 65 gives 1:05. */
    public static String convertDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    private static boolean isToday(long date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, long date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date));
    }
}
