/*
 * Tests DDayUtil's date parsing and day count against the real current date, so each expected
 * count is derived from today rather than fixed.
 */
package com.ixrabex.dday.util;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.*;

public class DDayUtilTest {

    /**
     * Calendar months run 0-11 while calcDate takes 1-12, hence the plus one.
     */
    private static int count(Calendar date) {
        return DDayUtil.calcDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar fromToday(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, amount);
        return cal;
    }

    @Test
    public void countsTheDateItselfAsDayOne() {
        assertEquals(1, count(fromToday(Calendar.DAY_OF_MONTH, 0)));
        assertEquals(2, count(fromToday(Calendar.DAY_OF_MONTH, -1)));
        assertEquals(0, count(fromToday(Calendar.DAY_OF_MONTH, 1)));
        assertEquals(-4, count(fromToday(Calendar.DAY_OF_MONTH, 5)));
    }

    @Test
    public void countsAcrossMonthAndYearEnds() {
        Calendar today = Calendar.getInstance();
        Calendar lastMonthEnd = Calendar.getInstance();
        // Day 1 minus one day is the last day of the previous month; on the 5th it is 5 days back,
        // so the count is 6.
        lastMonthEnd.set(Calendar.DAY_OF_MONTH, 1);
        lastMonthEnd.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + 1, count(lastMonthEnd));

        Calendar lastYearEnd = Calendar.getInstance();
        lastYearEnd.set(today.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
        // On 3 January, 31 December of last year is 3 days back, giving 4.
        assertEquals(today.get(Calendar.DAY_OF_YEAR) + 1, count(lastYearEnd));

        Calendar nextNewYear = Calendar.getInstance();
        nextNewYear.set(today.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        // Days from today to next 1 January: on 30 December of a 365-day year 365 - 364 + 1 = 2,
        // and two days ahead counts as 1 - 2 = -1.
        int daysLeft = today.getActualMaximum(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) + 1;
        assertEquals(1 - daysLeft, count(nextNewYear));
    }

    @Test
    public void parsesDatesAndRejectsUnreadableText() {
        // A leap day reads as written; a missing part, a non-numeric part or text without slashes
        // gives null.
        assertArrayEquals(new int[] { 2024, 2, 29 }, DDayUtil.parseDate("2024/02/29"));
        assertNull(DDayUtil.parseDate(null));
        assertNull(DDayUtil.parseDate(""));
        assertNull(DDayUtil.parseDate("2024/02"));
        assertNull(DDayUtil.parseDate("2024/ab/01"));
        assertNull(DDayUtil.parseDate("tomorrow"));
    }
}
