/*
 * Exercises the widget configure screen against a widget created through Robolectric's
 * AppWidgetManager shadow, with per-widget settings stored under keys ending in "_" plus the
 * widget id. The screen shows a select layout with the D-Day list and, once a D-Day is chosen or
 * already configured, an apply layout with subject, date, colour buttons and an opacity bar.
 * apply() clicks the apply button and idles so the widget redraw and the activity result settle
 * before the asserts. Tests cover loading stored settings, matching the stored D-Day, saving
 * colour and opacity, updating the widget view and handing off to the list screen with the widget
 * id.
 */
package com.ixrabex.dday.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrabex.dday.R;
import com.ixrabex.dday.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ixrabex.dday.ui.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DDayWidgetConfigureActivityTest {

    /**
     * The index in this array is the value stored under DDAY_WG_COLOR (hotpink 4, black 1), and
     * each name forms both the button id "btn_color_<name>" and the drawable
     * "shp_circle_<name>_shadow".
     */
    private static final String[] COLORS = { "white", "black", "dkyellow", "pink", "hotpink",
            "strawberry", "red", "olive", "green", "blue" };

    private AppWidgetManager manager;
    private int widgetId;
    private ActivityController<DDayWidgetConfigureActivity> controller;
    private DDayWidgetConfigureActivity activity;

    /**
     * Each test gets a new widget of the DDayWidget provider; its id goes into the intent and into
     * the pref keys.
     */
    @Before
    public void createWidget() {
        manager = AppWidgetManager.getInstance(context());
        widgetId = shadowOf(manager).createWidget(DDayWidget.class, R.layout.ui_dday_widget_circle_1x1);
    }

    private void open() {
        controller = Robolectric.buildActivity(DDayWidgetConfigureActivity.class,
                new Intent(context(), DDayWidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private ListView list() {
        return (ListView) view(R.id.dday_list);
    }

    private String subject() {
        return ((EditText) view(R.id.edt_dday_subject)).getText().toString();
    }

    private void apply() {
        view(R.id.btn_dday_apply).performClick();
        idle();
    }

    /**
     * The resource id the background was inflated from, compared against drawable ids looked up by
     * name.
     */
    private int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private int drawable(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    /**
     * A result of -1 means the key was never written for this widget.
     */
    private int stored(String key) {
        return PrefUtil.getIntValue(context(), key + "_" + widgetId, -1);
    }

    @Test
    public void opensForANewWidgetWithTheSavedDDays() {
        save("past", date(-2), "coming", date(3));
        open();
        assertEquals(Arrays.asList("coming " + date(3) + " D - 3", "past " + date(-2) + " 3 days"), rows(list()));
        // A widget without settings starts in the select layout, and the result stays
        // RESULT_CANCELED with the screen open until something is applied.
        assertEquals(View.VISIBLE, view(R.id.layout_select).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_apply).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensAConfiguredWidgetWithItsSettings() {
        save("first", date(0), "second", date(1));
        // Stored settings: D-Day index 0, opacity 40, colour 4 (hotpink).
        PrefUtil.setStrValue(context(), "DDAY_WG_SUBJECT_" + widgetId, "first");
        PrefUtil.setStrValue(context(), "DDAY_WG_DATE_" + widgetId, date(0));
        PrefUtil.setIntValue(context(), "DDAY_WG_DATA_IDX_" + widgetId, 0);
        PrefUtil.setIntValue(context(), "DDAY_WG_OPACITY_" + widgetId, 40);
        PrefUtil.setIntValue(context(), "DDAY_WG_COLOR_" + widgetId, 4);
        open();

        assertEquals("first", subject());
        assertEquals(date(0), text(view(R.id.layout_apply), R.id.tv_dday_date));
        // The stored colour's button shows its "_selected" drawable.
        assertEquals(drawable("shp_circle_hotpink_shadow_selected"), drawableOf(view(R.id.btn_color_hotpink)));
        assertEquals(View.VISIBLE, view(R.id.layout_apply).getVisibility());
        // Index 0 is "first", the older of two entries, so it is the highlighted row 1 of the
        // newest-first list.
        rows(list());
        assertEquals(ContextCompat.getColor(activity, R.color.colorListItemSelected),
                ((ColorDrawable) list().getChildAt(1).getBackground()).getColor());
        // Applying without changes writes the loaded opacity and colour back as they were.
        apply();
        assertEquals(40, stored("DDAY_WG_OPACITY"));
        assertEquals(4, stored("DDAY_WG_COLOR"));
    }

    @Test
    public void findsTheWidgetsDDayAfterOlderOnesWereDeleted() {
        // The stored index 1 now points at "c", yet the stored subject and date name "b"; the edit
        // lands on "b", so the matching subject and date win over the stale index.
        save("b", date(1), "c", date(2));
        PrefUtil.setStrValue(context(), "DDAY_WG_SUBJECT_" + widgetId, "b");
        PrefUtil.setStrValue(context(), "DDAY_WG_DATE_" + widgetId, date(1));
        PrefUtil.setIntValue(context(), "DDAY_WG_DATA_IDX_" + widgetId, 1);
        open();
        ((EditText) view(R.id.edt_dday_subject)).setText("b!");
        apply();
        controller.pause();
        assertEquals(Arrays.asList("b! " + date(1), "c " + date(2)), saved());
    }

    @Test
    public void choosesARowOrItsTexts() {
        save("a", date(0), "b", date(1), "c", date(2));
        open();
        // rows() lays the list out before the click; the shown order is c, b, a, so position 2 is
        // "a".
        rows(list());
        shadowOf(list()).performItemClick(2);
        assertEquals("a", subject());
        assertEquals(date(0), text(view(R.id.layout_apply), R.id.tv_dday_date));
        assertEquals(View.VISIBLE, view(R.id.layout_apply).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_select).getVisibility());

        // Tapping a row's subject, date or count text selects the row just like tapping the row: i
        // = 0, 1, 2 taps row 0, 1, 0 and expects c with date(2), b with date(1), then c with
        // date(2).
        int[] texts = { R.id.tv_dday_subject, R.id.tv_dday_date, R.id.tv_dday_calcday };
        for (int i = 0; i < texts.length; i++) {
            // Lays the list out again after the previous selection before its child views are
            // read.
            rows(list());
            list().getChildAt(i % 2).findViewById(texts[i]).performClick();
            assertEquals(String.valueOf((char) ('c' - i % 2)), subject());
            assertEquals(date(2 - i % 2), text(view(R.id.layout_apply), R.id.tv_dday_date));
        }
    }

    @Test
    public void marksTheChosenColourAndDragsTheOpacity() {
        save("a", date(0));
        open();
        for (int chosen = 0; chosen < COLORS.length; chosen++) {
            view(activity.getResources().getIdentifier("btn_color_" + COLORS[chosen], "id",
                    activity.getPackageName())).performClick();
            // The colour index is stored as soon as its button is clicked, before any apply.
            assertEquals(chosen, stored("DDAY_WG_COLOR"));
            // Only the chosen button shows the "_selected" drawable; every other one shows the
            // plain drawable.
            for (int c = 0; c < COLORS.length; c++) {
                View button = view(activity.getResources().getIdentifier("btn_color_" + COLORS[c], "id",
                        activity.getPackageName()));
                String name = "shp_circle_" + COLORS[c] + "_shadow" + (c == chosen ? "_selected" : "");
                assertEquals(name, drawable(name), drawableOf(button));
            }
        }

        rows(list());
        // Choosing a row shows the apply layout; idling lets the opacity bar get a measured width,
        // which is checked next.
        shadowOf(list()).performItemClick(0);
        idle();
        View bar = view(R.id.rangebar_dday_widget_opacity);
        assertTrue(bar.getWidth() > 0);
        // Touch y sits one pixel above the bottom padding; the press starts two pixels inside the
        // right padding, at the bar's right end, and the drag ends at the horizontal middle.
        float y = bar.getHeight() - bar.getPaddingBottom() - 1;
        float start = bar.getWidth() - bar.getPaddingRight() - 2;
        float middle = bar.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, middle, y, 0));
        apply();
        int opacity = stored("DDAY_WG_OPACITY");
        // Ending halfway should give roughly 50; the 45-55 window allows for rounding from pixels
        // to bar values.
        assertTrue("opacity " + opacity, opacity >= 45 && opacity <= 55);
    }

    @Test
    public void appliesTheChosenDDayToTheWidget() {
        // Saved exam (index 0), trip (index 1); the list shows trip, exam, so row 0 is "trip".
        save("exam", date(1), "trip", date(-4));
        open();
        rows(list());
        shadowOf(list()).performItemClick(0);
        view(R.id.btn_color_black).performClick();
        apply();

        assertEquals("Applied to the widget.", ShadowToast.getTextOfLatestToast());
        assertEquals("trip", PrefUtil.getStrValue(context(), "DDAY_WG_SUBJECT_" + widgetId, null));
        assertEquals(date(-4), PrefUtil.getStrValue(context(), "DDAY_WG_DATE_" + widgetId, null));
        // The stored index is the storage index 1, not the row position 0; an untouched bar stores
        // opacity 100, and black is colour 1.
        assertEquals(1, stored("DDAY_WG_DATA_IDX"));
        assertEquals(100, stored("DDAY_WG_OPACITY"));
        assertEquals(1, stored("DDAY_WG_COLOR"));

        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals("trip", text(widget, R.id.widget_dday_subject));
        // date(-4) has calcDate 5.
        assertEquals("5", text(widget, R.id.widget_dday_dday));
        assertEquals(drawable("shp_circle_black_shadow"), drawableOf(widget.findViewById(R.id.widget_layout)));
        // Rebuilding the widget view as after a rotation and then tapping it checks that the tap
        // still opens the configure screen.
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_layout).performClick();
        assertEquals(DDayWidgetConfigureActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ShadowActivity shadow = shadowOf(activity);
        // The result carries the widget id back with RESULT_OK and the screen finishes.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addsAnAppliedDDayThatIsNotInTheList() {
        save("kept", date(0));
        // The stored subject and date match no saved entry, and no index is stored.
        PrefUtil.setStrValue(context(), "DDAY_WG_SUBJECT_" + widgetId, "gone");
        PrefUtil.setStrValue(context(), "DDAY_WG_DATE_" + widgetId, date(2));
        open();
        ((EditText) view(R.id.edt_dday_subject)).setText("new one");
        apply();
        controller.pause();

        // The applied D-Day is appended to storage after "kept", so its index becomes 1, and the
        // widget shows "-2" for two days ahead.
        assertEquals(Arrays.asList("kept " + date(0), "new one " + date(2)), saved());
        assertEquals(1, stored("DDAY_WG_DATA_IDX"));
        assertEquals("-2", text(shadowOf(manager).getViewFor(widgetId), R.id.widget_dday_dday));
    }

    @Test
    public void refusesABlankSubject() {
        save("a", date(0));
        open();
        rows(list());
        shadowOf(list()).performItemClick(0);
        ((EditText) view(R.id.edt_dday_subject)).setText(" ");
        apply();

        assertEquals("Enter a subject.", ShadowToast.getTextOfLatestToast());
        // A blank subject writes no settings and keeps the screen open.
        assertNull(PrefUtil.getStrValue(context(), "DDAY_WG_SUBJECT_" + widgetId, null));
        assertNull(PrefUtil.getStrValue(context(), "DDAY_WG_DATE_" + widgetId, null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensTheListScreenToAddMoreAndShowsWhatWasAdded() {
        save("a", date(0), "b", date(1));
        open();
        rows(list());
        shadowOf(list()).performItemClick(0);
        // The floating add button opens the list screen and passes on the widget id, so that
        // screen shows its go-back icon.
        view(R.id.btn_dday_add_floating).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DDayListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        controller.pause();

        // The list screen is built from the very intent the configure screen started.
        ActivityController<DDayListActivity> listScreen = Robolectric.buildActivity(DDayListActivity.class, started).setup();
        assertEquals(View.VISIBLE, listScreen.get().findViewById(R.id.iv_actionbar_goback).getVisibility());
        ((EditText) listScreen.get().findViewById(R.id.edt_dday_subject)).setText("c");
        listScreen.get().findViewById(R.id.btn_dday_add).performClick();
        // After adding "c" the rows are c, b, a; deleting row 2 removes "a", and pausing the list
        // screen stores what remains.
        deleteRow((ListView) listScreen.get().findViewById(R.id.dday_list), 2, DialogInterface.BUTTON_POSITIVE);
        listScreen.pause();

        // Resuming reloads storage, so the list shows the other screen's changes, and "b",
        // selected before the hand-off, is still the entry the edit changes.
        controller.resume();
        assertEquals(Arrays.asList("c " + date(0) + " 1 days", "b " + date(1) + " D - 1"), rows(list()));
        ((EditText) view(R.id.edt_dday_subject)).setText("b!");
        apply();
        controller.pause();
        assertEquals(Arrays.asList("b! " + date(1), "c " + date(0)), saved());
    }

    @Test
    public void deletesARowOnlyWhenConfirmed() {
        save("a", date(0), "b", date(1), "c", date(2));
        open();
        // The negative answer keeps "c"; then row 1 ("b") is selected and row 2 ("a") deleted,
        // leaving the selection on "b" for the edit.
        deleteRow(list(), 0, DialogInterface.BUTTON_NEGATIVE);
        shadowOf(list()).performItemClick(1);
        deleteRow(list(), 2, DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(R.id.edt_dday_subject)).setText("b!");
        apply();
        controller.pause();
        assertEquals(Arrays.asList("b! " + date(1), "c " + date(2)), saved());
    }

    @Test
    public void finishesCanceledWithoutAWidgetId() {
        // Built without an intent, so there is no widget id.
        controller = Robolectric.buildActivity(DDayWidgetConfigureActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }
}
