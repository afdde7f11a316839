/*
 * Formats the current date and time as text with a pattern chosen by the caller; the class holds
 * only static code.
 */
package com.ixrabex.dday.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommonUtil {

    /** ctor */
    private CommonUtil(){
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /** today's date, formatted with the given pattern.
     */
    public static String getDateNow(String pattern) {
        // Locale.US keeps month and day names in English whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
