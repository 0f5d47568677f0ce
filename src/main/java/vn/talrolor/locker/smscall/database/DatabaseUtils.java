package vn.talrolor.locker.smscall.database;

import vn.talrolor.locker.smscall.PhoneUtils;

public class DatabaseUtils {
    /**
     * Matches column values with spaces removed that end with the national form of the number, so
     * differing country prefixes still match.
     */
    public static String formatSearchPhone(String valueSearch, String phone) {
        // single quotes are doubled so the number cannot break out of the SQL literal
        String nationPhone = String.valueOf(PhoneUtils.getNationPhoneNumber(phone)).replace("'", "''");
        return " REPLACE(" + valueSearch + ",' ', '') LIKE '%" + nationPhone + "' ";
    }
}
