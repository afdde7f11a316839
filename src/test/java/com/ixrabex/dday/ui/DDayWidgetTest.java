/*
 * Checks the D-Day home-screen widget as Robolectric's AppWidgetManager shadow renders it:
 * subject, day count, background drawable and text colours. Settings are written straight into
 * PrefUtil under "DDAY_WG_*_<id>" keys, and the widgets are then redrawn either by creating
 * another widget or by broadcasting an options change. The colour number picks the circle
 * drawable, e.g. 0 white, 2 dkyellow, 6 red.
 */
package com.ixrabex.dday.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrabex.dday.R;
import com.ixrabex.dday.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixrabex.dday.ui.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DDayWidgetTest {

    private AppWidgetManager manager;

    @Before
    public void setUp() {
        manager = AppWidgetManager.getInstance(context());
    }

    private int addWidget() {
        return shadowOf(manager).createWidget(DDayWidget.class, R.layout.ui_dday_widget_circle_1x1);
    }

    /**
     * Writes subject, date and colour only; no opacity or D-Day index is stored.
     */
    private void configure(int widgetId, String subject, String date, int color) {
        PrefUtil.setStrValue(context(), "DDAY_WG_SUBJECT_" + widgetId, subject);
        PrefUtil.setStrValue(context(), "DDAY_WG_DATE_" + widgetId, date);
        PrefUtil.setIntValue(context(), "DDAY_WG_COLOR_" + widgetId, color);
    }

    private View widget(int widgetId) {
        return shadowOf(manager).getViewFor(widgetId);
    }

    private int textColor(int widgetId, int viewId) {
        return ((TextView) widget(widgetId).findViewById(viewId)).getCurrentTextColor();
    }

    /**
     * Resource id of the drawable behind the widget's root layout.
     */
    private int background(int widgetId) {
        return shadowOf(widget(widgetId).findViewById(R.id.widget_layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void updatesEveryWidgetWithItsDDay() {
        // With no settings and nothing saved the widget shows the default subject "D-Day".
        int empty = addWidget();
        assertEquals("D-Day", text(widget(empty), R.id.widget_dday_subject));

        int coming = addWidget();
        configure(coming, "exam", date(1), 6);
        int today = addWidget();
        configure(today, "start", date(0), 0);
        save("older", date(-9), "newest", date(-2));
        // The assertions below rely on this fourth widget's creation to redraw the first three
        // with settings written after they were created.
        addWidget();

        assertEquals("exam", text(widget(coming), R.id.widget_dday_subject));
        // Tomorrow counts as "-1" on the widget, today as "1" and two days back as "3".
        assertEquals("-1", text(widget(coming), R.id.widget_dday_dday));
        assertEquals(R.drawable.shp_circle_red_shadow, background(coming));
        // On red both texts are white; on white the subject is dark and the count takes the same
        // colour as today-or-past list rows.
        assertEquals(Color.WHITE, textColor(coming, R.id.widget_dday_subject));
        assertEquals(Color.WHITE, textColor(coming, R.id.widget_dday_dday));

        assertEquals("start", text(widget(today), R.id.widget_dday_subject));
        assertEquals("1", text(widget(today), R.id.widget_dday_dday));
        assertEquals(R.drawable.shp_circle_white_shadow, background(today));
        assertEquals(Color.parseColor("#222222"), textColor(today, R.id.widget_dday_subject));
        assertEquals(context().getResources().getColor(R.color.colorDDayPlusRows), textColor(today, R.id.widget_dday_dday));

        // The unconfigured widget falls back to the last saved D-Day, "newest", two days back.
        assertEquals("newest", text(widget(empty), R.id.widget_dday_subject));
        assertEquals("3", text(widget(empty), R.id.widget_dday_dday));
    }

    @Test
    public void redrawsAResizedWidget() {
        int widgetId = addWidget();
        configure(widgetId, "resized", date(3), 2);
        Bundle options = new Bundle();
        // The options-changed broadcast is addressed to the provider, and idling delivers it so
        // the widget is redrawn from its settings: date(3) shows as "-3" on colour 2, dkyellow.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 200);
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(context(), DDayWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();

        assertEquals("resized", text(widget(widgetId), R.id.widget_dday_subject));
        assertEquals("-3", text(widget(widgetId), R.id.widget_dday_dday));
        assertEquals(R.drawable.shp_circle_dkyellow_shadow, background(widgetId));
    }

    @Test
    public void opensTheConfigureScreenWhenTapped() {
        int widgetId = addWidget();
        // Tapping an unconfigured widget opens the configure screen for that widget id.
        widget(widgetId).findViewById(R.id.widget_layout).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DDayWidgetConfigureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void colourRulesForTheCount() {
        // The count colour depends on background and sign; black ahead, hotpink past, hotpink
        // ahead and pink ahead are each checked, after the last addWidget redraws them.
        int black = addWidget();
        configure(black, "b", date(2), 1);
        int hotpinkPast = addWidget();
        configure(hotpinkPast, "p", date(-2), 4);
        int hotpinkComing = addWidget();
        configure(hotpinkComing, "c", date(2), 4);
        int pinkComing = addWidget();
        configure(pinkComing, "d", date(2), 3);
        addWidget();

        assertEquals(Color.parseColor("#ED1C24"), textColor(black, R.id.widget_dday_dday));
        // On black the "days" label has its own colour as well.
        assertEquals(Color.parseColor("#E9E9E9"), textColor(black, R.id.widget_dday_days));
        assertEquals(Color.parseColor("#FDFF72"), textColor(hotpinkPast, R.id.widget_dday_dday));
        assertEquals(Color.WHITE, textColor(hotpinkComing, R.id.widget_dday_dday));
        assertEquals(context().getResources().getColor(R.color.colorDDayMinusRows),
                textColor(pinkComing, R.id.widget_dday_dday));
    }
}
