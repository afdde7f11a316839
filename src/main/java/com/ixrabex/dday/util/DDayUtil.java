package com.ixrabex.dday.util;

import java.util.Calendar;
import java.util.TimeZone;

public final class DDayUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** ctor */
    private DDayUtil(){
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /** parse "yyyy/MM/dd" into {year, month(1-12), day}, or null if it can't be read.
     */
    public static int[] parseDate(String date) {
        if (date == null) {
            return null;
        }
        String[] parts = date.trim().split("/");
        if (parts.length < 3) {
            return null;
        }
        try {
            return new int[] { Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** day count of the given date (month 1-12) seen from today, the date itself being day 1:
     * today is 1, yesterday 2, tomorrow 0.
     */
    public static int calcDate(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        long today = dayNumber(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return (int) (today - dayNumber(year, month, day)) + 1;
    }

    /** whole calendar days since 1970/01/01, free of time zones and daylight saving. */
    private static long dayNumber(int year, int month, int day) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTimeInMillis() / DAY_MILLIS;
    }
}
