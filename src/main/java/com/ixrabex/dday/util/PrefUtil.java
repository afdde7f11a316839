/*
 * Reads and writes string and int values in one private SharedPreferences file named DDayPref.
 * Each accessor reopens that file through getPref, so callers only need a Context and a key.
 */
package com.ixrabex.dday.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtil {

    private static final String PREF_NAME = "DDayPref";

    /** ctor */
    private PrefUtil(){
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStrValue(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static void setStrValue(Context context, String key, String value) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        getPref(context).edit().putString(key, value).apply();
    }

    public static void setIntValue(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }
}
