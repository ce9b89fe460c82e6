/*
 * Compares dates through the calendar fields of two Calendar instances built in the default zone
 * and locale.
 */
package com.cytavel.publicbundle.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar checks on dates, in the device's time zone.
 */
public class TimeUtils {

    /** Both dates fall on the same calendar day; false when either is null. */
    public static boolean isSameDay(Date dateA, Date dateB) {
        if (dateA == null || dateB == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(dateA);
        Calendar b = Calendar.getInstance();
        b.setTime(dateB);
        // Era, year and day of year together pick out one day. 23:59 and 00:01 on consecutive days
        // differ in day of year, and the same day of year in two years differs in year. Because
        // the zone is the device's, two instants can be the same day in one zone but not in
        // another.
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
