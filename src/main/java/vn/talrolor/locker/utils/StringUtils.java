package vn.talrolor.locker.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import vn.talrolor.locker.R;

/**
 * Texts shown for videos (length and size) and for search results (the match highlighted in a
 * part of the message around it).
 */
public class StringUtils {

    /** Characters kept before a match when a message is cut around it. */
    private static final int SEARCH_CONTEXT = 20;

    /** A video's length in milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String convertTime(long millis) {
        return DateUtils.convertDuration(millis / 1000);
    }

    /** A size in bytes in the largest unit that keeps it at 1 or more: 1536 gives 1.5 KB. */
    public static String convertByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The part of body from a little before the match at index to its end, marked with an
     * ellipsis where the start was cut.
     */
    public static String subStringContainSearch(String body, int searchLength, int index) {
        int start = Math.max(0, index - SEARCH_CONTEXT);
        return (start > 0 ? "…" : "") + body.substring(start);
    }

    /** text with every case-insensitive match of search in the accent colour. */
    public static CharSequence highlight(Context context, String search, String text) {
        SpannableString result = new SpannableString(text);
        String lowerText = text.toLowerCase();
        String lowerSearch = search.toLowerCase();
        int color = ContextCompat.getColor(context, R.color.colorAccent);
        int index = lowerSearch.isEmpty() ? -1 : lowerText.indexOf(lowerSearch);
        while (index >= 0) {
            result.setSpan(new ForegroundColorSpan(color), index, index + lowerSearch.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerSearch, index + lowerSearch.length());
        }
        return result;
    }
}
