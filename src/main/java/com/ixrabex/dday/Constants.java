/*
 * Holds app-wide constants: the cap of 100 stored D-Days, preference key names, sentinel list-item
 * ids and numbered color choices.
 */
package com.ixrabex.dday;

public final class Constants {

    /** ctor */
    private Constants(){
        // Throwing here means even a reflective call to this private constructor fails, so no
        // instance is ever made.
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * The add button refuses new items once the list reaches this size, and both saving and
     * loading stop at this many entries.
     */
    public static final int sDDayMax = 100;
    public static final String PREF_DDAY_MAX_CNT = "DDAY_MAX_CNT";
    /**
     * The subject and date keys are used as prefixes: entry i is stored under this name plus "_"
     * plus i.
     */
    public static final String PREF_DDAY_SUBJECT = "DDAY_SUBJECT";
    public static final String PREF_DDAY_DATE= "DDAY_DATE";
    public static final String PREF_DDAY_WG_DATA_IDX = "DDAY_WG_DATA_IDX";
    public static final String PREF_DDAY_WG_SUBJECT = "DDAY_WG_SUBJECT";
    public static final String PREF_DDAY_WG_DATE = "DDAY_WG_DATE";
    public static final String PREF_DDAY_WG_COLOR = "DDAY_WG_COLOR";
    public static final String PREF_DDAY_WG_OPACITY = "DDAY_WG_OPACITY";

    /**
     * These ids are negative, while the adapter's getItemId never returns less than 0, so a click
     * carrying one of them cannot be mistaken for a row tap.
     */
    public static final int LIST_ITEM_ID_DELETE_BUTTON = -10001;
    public static final int LIST_ITEM_ID_SUBJECT = -10002;
    public static final int LIST_ITEM_ID_DATE = -10003;
    public static final int LIST_ITEM_ID_CALCDAY = -10004;

    public static final int COLOR_WHITE= 0;
    public static final int COLOR_BLACK= 1;
    public static final int COLOR_DARKYELLOW= 2;
    public static final int COLOR_PINK= 3;
    public static final int COLOR_HOTPINK= 4;
    public static final int COLOR_STRAWBERRY= 5;
    public static final int COLOR_RED = 6;
    public static final int COLOR_OLIVE = 7;
    public static final int COLOR_GREEN = 8;
    public static final int COLOR_BLUE = 9;
    /**
     * Equals COLOR_BLUE, the highest of the color values above.
     */
    public static final int COLOR_MAX = 9;

    public static final String DEFAULT_WIDGET_SUBJECT = "D-Day";

}
