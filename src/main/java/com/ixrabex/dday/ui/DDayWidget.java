/*
 * Renders a home-screen D-day widget: for each widget id it reads that widget's subject, date,
 * opacity and colour choice from preferences, falls back to the newest complete D-day entry when
 * the widget lacks its own subject or date, and turns the date into a signed day count. The count,
 * subject and theme colours go into a RemoteViews for a circular layout, the background is faded
 * through a reflective call, and a tap opens the configuration activity for that id. onUpdate and
 * onAppWidgetOptionsChanged both end in appWidgetManager.updateAppWidget, and the second repeats
 * the first's body inline, so an edit to one must be copied to the other. The remaining callbacks
 * only delegate to AppWidgetProvider.
 */
package com.ixrabex.dday.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.ixrabex.dday.Constants;
import com.ixrabex.dday.R;
import com.ixrabex.dday.util.DDayUtil;
import com.ixrabex.dday.util.PrefUtil;

import java.lang.reflect.Method;

public class DDayWidget extends AppWidgetProvider {
	/**
	 * Holds the context from the latest onUpdate call; rendering uses its own context argument, so
	 * nothing drawn depends on this field.
	 */
	private Context mContext = null;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * Ignores the ids passed in and redraws every instance of this provider that getAppWidgetIds
	 * returns, so a broadcast for one widget refreshes all of them; with no instances placed the
	 * loop does nothing.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mContext = context;
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		ComponentName comp;
		int[] widgetIDs;
		comp = new ComponentName(context.getPackageName(), getClass().getName());
		widgetIDs = appWidgetManager.getAppWidgetIds(comp);
		for (int i = 0; i < widgetIDs.length; i++) {
			updateAppWidget(context, appWidgetManager, widgetIDs[i]);
		}
	}

	/**
	 * Builds and pushes the whole view state for one widget id; it is static and takes everything
	 * from its arguments and preferences, so it needs no provider instance and keeps no state
	 * between calls.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ui_dday_widget_circle_1x1);
		String title = null;
		String dateStr = null;

		// Per-widget settings sit under a prefix plus "_" plus the widget id, so id 42 reads
		// PREF_DDAY_WG_SUBJECT + "_42"; a missing opacity defaults to 100 and a missing colour to
		// white.
		title = PrefUtil.getStrValue(context, Constants.PREF_DDAY_WG_SUBJECT + "_" + appWidgetId, null);
		dateStr = PrefUtil.getStrValue(context, Constants.PREF_DDAY_WG_DATE + "_" + appWidgetId, null);
		int opacity = PrefUtil.getIntValue(context, Constants.PREF_DDAY_WG_OPACITY + "_" + appWidgetId, 100);
		int color = PrefUtil.getIntValue(context, Constants.PREF_DDAY_WG_COLOR + "_" + appWidgetId, Constants.COLOR_WHITE);
		int numDay=0;
		// Stored opacity outside 1..100 and colour outside COLOR_WHITE..COLOR_MAX are reset, so
		// the alpha arithmetic and the theme chain below only see values in those ranges.
		if(opacity < 1 || opacity > 100){
			opacity = 100;
		}
		if(color < Constants.COLOR_WHITE || color > Constants.COLOR_MAX){
			color = Constants.COLOR_WHITE;
		}

		// If either per-widget value is missing, both are replaced by the highest-indexed list
		// entry that has a subject and a date; with maxCnt 3 the loop tries 2, 1, 0 and stops at
		// the first complete one. The stored count is capped at sDDayMax, and a count of zero or
		// less skips the loop, keeping what the widget keys gave. If no entry is complete, both
		// end as index 0's values, which may be null.
		if (title == null || dateStr == null) {
			int maxCnt = PrefUtil.getIntValue(context, Constants.PREF_DDAY_MAX_CNT, Constants.sDDayMax);
			if(maxCnt >= Constants.sDDayMax){
				maxCnt = Constants.sDDayMax;
			}
			for(int i=maxCnt-1; i>=0; i--){
				title = PrefUtil.getStrValue(context, Constants.PREF_DDAY_SUBJECT + "_" + i, null);
				dateStr = PrefUtil.getStrValue(context, Constants.PREF_DDAY_DATE + "_" + i, null);
				if (title != null && dateStr != null) {
					break;
				}
			}
		}

		// numDay stays 0 when there is no date or parseDate returns null or fewer than three
		// parts, so such a widget shows the non-positive form below.
		if (dateStr != null) {
			int[] date = DDayUtil.parseDate(dateStr);
			if(date != null && date.length >= 3){
				numDay = DDayUtil.calcDate(date[0], date[1], date[2]);
			}
		}

		int plusColor = 0;
		int minusColor = 0;
		// Both branches read the same two colour resources; the newer path goes through
		// ContextCompat.getColor and the older one through Resources.getColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			plusColor = ContextCompat.getColor(context, R.color.colorDDayPlusRows);
			minusColor = ContextCompat.getColor(context, R.color.colorDDayMinusRows);
		}else{
			plusColor = context.getResources().getColor(R.color.colorDDayPlusRows);
			minusColor = context.getResources().getColor(R.color.colorDDayMinusRows);
		}
		String strDday;
		int txtColor = plusColor;
		// Non-positive counts are shifted by one before the minus sign is added: 0 shows "-1" and
		// -3 shows "-4", while 5 shows "5". The minus colour goes with this branch unless a theme
		// below overrides it.
		if (numDay <= 0) {
			strDday = "-" + Math.abs((numDay-1));
			txtColor = minusColor;
		} else {
			strDday = numDay + "";
		}

		// Each theme sets a background drawable on the root layout plus the subject and days
		// colours, and some replace the count colour: black always uses red; pink, olive, green
		// and blue use yellow only for positive counts; hot pink, strawberry and red use yellow
		// for positive and white otherwise. White and dark yellow keep the plus or minus resource
		// colour.
		if(color == Constants.COLOR_WHITE){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_white_shadow);
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));

		}else if(color == Constants.COLOR_BLACK){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_black_shadow);
			txtColor = Color.parseColor("#ED1C24");
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_DARKYELLOW){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_dkyellow_shadow);
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_PINK){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_pink_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_HOTPINK){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_hotpink_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}else{
				txtColor = Color.parseColor("#FFFFFF");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_STRAWBERRY){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_strawberry_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}else{
				txtColor = Color.parseColor("#FFFFFF");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_RED){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_red_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}else{
				txtColor = Color.parseColor("#FFFFFF");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_OLIVE){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_olive_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_GREEN){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_green_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_BLUE){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_blue_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else{
			// Reached only by in-range values that match no constant above; text colours are set
			// but no background resource, so the layout's own background stays.
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
		}

		// A null or empty subject, including one left null by the fallback search, is shown as
		// DEFAULT_WIDGET_SUBJECT.
		if(title == null || title.isEmpty()){
			title = Constants.DEFAULT_WIDGET_SUBJECT;
		}

		views.setTextViewText(R.id.widget_dday_subject, title);
		views.setTextViewText(R.id.widget_dday_dday, strDday);
		views.setTextColor(R.id.widget_dday_dday, txtColor);

		// Opacity 100 gives alpha 0, and opacity 50 gives 0.5 times 255, truncated to 127; the
		// lower the opacity setting, the larger the alpha.
		float tmpOpacity = 1.0f - (opacity / 100.0f);
		long alphaValue = (long) (255.0f * tmpOpacity);

		// Apply the background transparency through the hidden RemoteViews.setDrawableParameters
		try{
			Method action;
			// Multiplying by 0x1000000 moves the alpha into the top byte of an ARGB colour with
			// black RGB, so 127 becomes 0x7F000000; the later int cast keeps those 32 bits, so
			// alphas of 128 and up become negative ints with the same bit pattern.
			long longAlphaValue = 0x1000000L * alphaValue;
			// Methods are matched by name and the first match is used; if none is named
			// setDrawableParameters the loop ends with no change, and any reflection failure is
			// caught and ignored, leaving the background as set above.
			Method[] methods = RemoteViews.class.getDeclaredMethods();
			if (methods != null) {
				int size = methods.length;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						action = methods[i];
						if (action.getName().equals("setDrawableParameters")) {
							action.setAccessible(true);
							// The call targets the root's background, passes -1 in the alpha and
							// level slots and the computed colour as a DST_OUT filter, which
							// scales destination pixels by one minus the filter's alpha; a
							// 0x7F000000 filter removes about half the background's opacity, and
							// alpha 0 leaves it unchanged.
							action.invoke(views, R.id.widget_layout, true, -1, (int) longAlphaValue, PorterDuff.Mode.DST_OUT, -1);
							break;
						}
					}
				}
			}
		}catch(Exception e){
		}

		// The data URI ends with the widget id, so intents for different widgets differ under
		// Intent.filterEquals; since every widget uses request code 0, this keeps each widget's
		// PendingIntent separate instead of FLAG_UPDATE_CURRENT overwriting one shared intent.
		Intent openIntent = new Intent(context, DDayWidgetConfigureActivity.class);
		openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		openIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));

		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

		// The setters above only record actions on the RemoteViews; nothing reaches the home
		// screen until they are sent here.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * The lint suppression covers the widget size options API; the body reads the new maximum
	 * width and then draws the same data as updateAppWidget.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		RemoteViews views;
		// Both width branches inflate ui_dday_widget_circle_1x1, so the 146 threshold does not
		// change which layout is used.
		if(maxWidth >= 146){
			views = new RemoteViews(context.getPackageName(), R.layout.ui_dday_widget_circle_1x1);
		} else{
			views = new RemoteViews(context.getPackageName(), R.layout.ui_dday_widget_circle_1x1);
		}

		String title = null;
		String dateStr = null;

		// From here the body repeats updateAppWidget step for step: key scheme, clamping, fallback
		// search, sign rule, themes, fading and click intent. A change to either copy must be
		// mirrored in the other, or resized widgets will look different from updated ones.
		title = PrefUtil.getStrValue(context, Constants.PREF_DDAY_WG_SUBJECT + "_" + appWidgetId, null);
		dateStr = PrefUtil.getStrValue(context, Constants.PREF_DDAY_WG_DATE + "_" + appWidgetId, null);
		int opacity = PrefUtil.getIntValue(context, Constants.PREF_DDAY_WG_OPACITY + "_" + appWidgetId, 100);
		int color = PrefUtil.getIntValue(context, Constants.PREF_DDAY_WG_COLOR + "_" + appWidgetId, Constants.COLOR_WHITE);
		int numDay=0;
		if(opacity < 1 || opacity > 100){
			opacity = 100;
		}
		if(color < Constants.COLOR_WHITE || color > Constants.COLOR_MAX){
			color = Constants.COLOR_WHITE;
		}

		if (title == null || dateStr == null) {
			int maxCnt = PrefUtil.getIntValue(context, Constants.PREF_DDAY_MAX_CNT, Constants.sDDayMax);
			if(maxCnt >= Constants.sDDayMax){
				maxCnt = Constants.sDDayMax;
			}
			for(int i=maxCnt-1; i>=0; i--){
				title = PrefUtil.getStrValue(context, Constants.PREF_DDAY_SUBJECT + "_" + i, null);
				dateStr = PrefUtil.getStrValue(context, Constants.PREF_DDAY_DATE + "_" + i, null);
				if (title != null && dateStr != null) {
					break;
				}
			}
		}

		if (dateStr != null) {
			int[] date = DDayUtil.parseDate(dateStr);
			if(date != null && date.length >= 3){
				numDay = DDayUtil.calcDate(date[0], date[1], date[2]);
			}
		}

		int plusColor = 0;
		int minusColor = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			plusColor = ContextCompat.getColor(context, R.color.colorDDayPlusRows);
			minusColor = ContextCompat.getColor(context, R.color.colorDDayMinusRows);
		}else{
			plusColor = context.getResources().getColor(R.color.colorDDayPlusRows);
			minusColor = context.getResources().getColor(R.color.colorDDayMinusRows);
		}
		String strDday;
		int txtColor = plusColor;
		// Same shift as in updateAppWidget: 0 shows "-1" and a positive count shows unchanged.
		if (numDay <= 0) {
			strDday = "-" + Math.abs((numDay-1));
			txtColor = minusColor;
		} else {
			strDday = numDay + "";
		}

		if(color == Constants.COLOR_WHITE){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_white_shadow);
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));

		}else if(color == Constants.COLOR_BLACK){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_black_shadow);
			txtColor = Color.parseColor("#ED1C24");
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_DARKYELLOW){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_dkyellow_shadow);
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_PINK){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_pink_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_HOTPINK){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_hotpink_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}else{
				txtColor = Color.parseColor("#FFFFFF");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_STRAWBERRY){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_strawberry_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}else{
				txtColor = Color.parseColor("#FFFFFF");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_RED){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_red_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}else{
				txtColor = Color.parseColor("#FFFFFF");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_OLIVE){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_olive_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_GREEN){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_green_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else if(color == Constants.COLOR_BLUE){
			views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_blue_shadow);
			if(numDay > 0){
				txtColor = Color.parseColor("#FDFF72");
			}
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));

		}else{
			views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
			views.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
		}

		if(title == null || title.isEmpty()){
			title = Constants.DEFAULT_WIDGET_SUBJECT;
		}

		views.setTextViewText(R.id.widget_dday_subject, title);
		views.setTextViewText(R.id.widget_dday_dday, strDday);
		views.setTextColor(R.id.widget_dday_dday, txtColor);

		float tmpOpacity = 1.0f - (opacity / 100.0f);
		long alphaValue = (long) (255.0f * tmpOpacity);

		// Apply the background transparency through the hidden RemoteViews.setDrawableParameters
		try{
			Method action;
			// Same top-byte packing and name lookup as in updateAppWidget; a failure here is also
			// swallowed and the background keeps its drawable's own alpha.
			long longAlphaValue = 0x1000000L * alphaValue;
			Method[] methods = RemoteViews.class.getDeclaredMethods();
			if (methods != null) {
				int size = methods.length;
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						action = methods[i];
						if (action.getName().equals("setDrawableParameters")) {
							action.setAccessible(true);
							action.invoke(views, R.id.widget_layout, true, -1, (int) longAlphaValue, PorterDuff.Mode.DST_OUT, -1);
							break;
						}
					}
				}
			}
		}catch(Exception e){}

		Intent openIntent = new Intent(context, DDayWidgetConfigureActivity.class);
		openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		openIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));

		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
		// Sending the full view set here replaces whatever onUpdate last pushed for this id.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Only delegates; the preference keys stored under the removed ids stay in place.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Only delegates, so nothing is set up or cleaned up when the first instance is added or the
	 * last one removed.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super keeps AppWidgetProvider's dispatch of update, options, delete, enable and
		// disable broadcasts to the callbacks above; without it none of them would run.
		super.onReceive(context, intent);
	}

}
