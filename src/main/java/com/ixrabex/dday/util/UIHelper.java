package com.ixrabex.dday.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class UIHelper {

    /** ctor */
    private UIHelper(){
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /** the drawable of the given resource id, on every API level.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
