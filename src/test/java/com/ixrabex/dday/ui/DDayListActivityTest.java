/*
 * Drives the D-Day list screen under Robolectric, seeding and reading saved D-Days through the
 * shared TestData helpers and checking rows, toasts and the form after each tap. Each test builds
 * a screen with open(), which keeps the controller so the test can later pause and resume that
 * same screen. Row text is read only after rows() has idled the main looper, so helpers that click
 * rows call it first to make sure the list has child views.
 */
package com.ixrabex.dday.ui;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrabex.dday.R;
import com.ixrabex.dday.util.DDayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ixrabex.dday.ui.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DDayListActivityTest {

    /**
     * Kept so a test can pause and resume the screen it opened last; calling open() again replaces
     * both fields with a new screen.
     */
    private ActivityController<DDayListActivity> controller;
    private DDayListActivity activity;

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(DDayListActivity.class, intent).setup();
        activity = controller.get();
    }

    private void open() {
        open(null);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.dday_list);
    }

    private EditText subject() {
        return (EditText) activity.findViewById(R.id.edt_dday_subject);
    }

    private Button addButton() {
        return (Button) activity.findViewById(R.id.btn_dday_add);
    }

    /**
     * rows() idles the looper so the rows exist as child views of the ListView before the click is
     * performed.
     */
    private void tapRow(int position) {
        rows(list());
        shadowOf(list()).performItemClick(position);
    }

    @Test
    public void opensWithTodayAndSavedDDaysNewestFirst() {
        // D-Days are stored oldest first and the list shows them in reverse save order, so
        // "coming", saved last, is on top. Counts follow DDayUtil.calcDate: today 1 and yesterday
        // 2 show as "N days", while tomorrow (calcDate 0) shows as "D - 1".
        save("past", date(-1), "today", date(0), "coming", date(1));
        open();

        assertEquals("D-Day", text(activity.getWindow().getDecorView(), R.id.tv_actionbar_title));
        assertEquals(date(0), text(activity.getWindow().getDecorView(), R.id.tv_dday_date));
        assertEquals(Arrays.asList("coming " + date(1) + " D - 1", "today " + date(0) + " 1 days",
                "past " + date(-1) + " 2 days"), rows(list()));
        // Upcoming rows and today-or-past rows use two different colours: row 0 is one day ahead,
        // row 1 is today.
        int minus = ContextCompat.getColor(activity, R.color.colorDDayMinusRows);
        int plus = ContextCompat.getColor(activity, R.color.colorDDayPlusRows);
        assertEquals(minus, ((TextView) list().getChildAt(0).findViewById(R.id.tv_dday_calcday)).getCurrentTextColor());
        assertEquals(plus, ((TextView) list().getChildAt(1).findViewById(R.id.tv_dday_calcday)).getCurrentTextColor());
        // Without a widget id in the intent the go-back icon stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_actionbar_goback).getVisibility());
    }

    @Test
    public void showsGoBackWhenOpenedForAWidget() {
        open(new Intent(context(), DDayListActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_actionbar_goback).getVisibility());
    }

    @Test
    public void addsADDayWithAPickedDate() {
        save("old", date(-3));
        open();
        TextView tvDate = (TextView) activity.findViewById(R.id.tv_dday_date);
        tvDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker must start on today; DatePicker months run 0-11 while parseDate returns 1-12,
        // hence the minus one here and on updateDate.
        int[] today = DDayUtil.parseDate(date(0));
        assertEquals(today[0], picker.getDatePicker().getYear());
        assertEquals(today[1] - 1, picker.getDatePicker().getMonth());
        assertEquals(today[2], picker.getDatePicker().getDayOfMonth());
        int[] chosen = DDayUtil.parseDate(date(5));
        picker.updateDate(chosen[0], chosen[1] - 1, chosen[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picked date reach the date field before it is read.
        idle();
        assertEquals(date(5), tvDate.getText().toString());

        // Surrounding blanks are trimmed, so the row shows "trip"; the new entry goes on top and
        // the field is cleared after adding.
        subject().setText("  trip ");
        addButton().performClick();

        assertEquals("Added.", ShadowToast.getTextOfLatestToast());
        // date(5) has calcDate -4 and shows as "D - 5"; date(-3) has calcDate 4 and shows "4
        // days".
        assertEquals(Arrays.asList("trip " + date(5) + " D - 5", "old " + date(-3) + " 4 days"), rows(list()));
        assertEquals("", subject().getText().toString());
    }

    @Test
    public void refusesABlankSubjectAndAFullList() {
        save("old", date(0));
        open();
        subject().setText("   ");
        addButton().performClick();
        assertEquals("Enter a subject.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getCount());

        // 100 subject/date pairs fill the list to its cap; the rejected add must leave the count
        // at 100 and keep the typed text.
        String[] full = new String[200];
        for (int i = 0; i < 100; i++) {
            full[2 * i] = "d" + i;
            full[2 * i + 1] = date(i);
        }
        save(full);
        // A second open() builds a new screen that loads the 100 saved entries.
        open();
        subject().setText("one more");
        addButton().performClick();
        assertEquals("You can keep up to 100 D-Days.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, list().getAdapter().getCount());
        assertEquals("one more", subject().getText().toString());
    }

    @Test
    public void editsATappedRowAndDropsTheSelectionOnASecondTap() {
        // Saved as first, second, so row 0 shows "second" and row 1 shows "first".
        save("first", date(-1), "second", date(2));
        open();

        // Tapping a row loads its subject and date into the form, turns the button into Edit and
        // highlights that row.
        tapRow(1);
        assertEquals("first", subject().getText().toString());
        assertEquals(date(-1), text(activity.getWindow().getDecorView(), R.id.tv_dday_date));
        assertEquals("Edit", addButton().getText().toString());
        rows(list());
        assertEquals(ContextCompat.getColor(activity, R.color.colorListItemSelected),
                ((ColorDrawable) list().getChildAt(1).getBackground()).getColor());

        subject().setText("renamed");
        addButton().performClick();
        assertEquals("Edited.", ShadowToast.getTextOfLatestToast());
        // The edit replaces the selected entry in place; it stays on row 1.
        assertEquals(Arrays.asList("second " + date(2) + " D - 2", "renamed " + date(-1) + " 2 days"), rows(list()));

        // A second tap on the selected row clears the form, restores Add and removes the highlight
        // (background colour 0).
        tapRow(1);
        assertEquals("", subject().getText().toString());
        assertEquals("Add", addButton().getText().toString());
        rows(list());
        assertEquals(0, ((ColorDrawable) list().getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void deletesARowOnlyWhenConfirmed() {
        save("first", date(0), "second", date(1), "third", date(2));
        open();

        // The negative button keeps all three rows.
        deleteRow(list(), 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rows(list()).size());

        // Rows are third, second, first; "second" is selected, then "first" below it is deleted,
        // and the following edit shows the selection stayed on "second".
        tapRow(1);
        deleteRow(list(), 2, DialogInterface.BUTTON_POSITIVE);
        subject().setText("second!");
        addButton().performClick();
        assertEquals(Arrays.asList("third " + date(2) + " D - 2", "second! " + date(1) + " D - 1"), rows(list()));

        tapRow(0);
        assertEquals("Edit", addButton().getText().toString());
        // Deleting the selected row itself drops the selection, clearing the form and restoring
        // Add.
        deleteRow(list(), 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("second! " + date(1) + " D - 1"), rows(list()));
        assertEquals("", subject().getText().toString());
        assertEquals("Add", addButton().getText().toString());
    }

    @Test
    public void keepsTheListWhenPausedAndReopened() {
        save("first", date(0));
        open();
        subject().setText("second");
        addButton().performClick();
        // Pausing writes the list back to storage, oldest first, so the added "second" is stored
        // after "first".
        controller.pause();
        assertEquals(Arrays.asList("first " + date(0), "second " + date(0)), saved());

        open();
        assertEquals(Arrays.asList("second " + date(0) + " 1 days", "first " + date(0) + " 1 days"), rows(list()));

        // While "second" is selected, storage is rewritten behind the paused screen; after resume
        // the rows are third, second, and the edit still lands on "second" though it moved to row
        // 1, so the selection follows the entry rather than the row position.
        tapRow(0);
        controller.pause();
        save("second", date(0), "third", date(0));
        controller.resume();
        subject().setText("second!");
        addButton().performClick();
        assertEquals(Arrays.asList("third " + date(0) + " 1 days", "second! " + date(0) + " 1 days"), rows(list()));
    }
}
