package com.ixrabex.dday.ui;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrabex.dday.R;
import com.ixrabex.dday.util.PrefUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Saved D-Days and list rows, as the screens store and show them. */
final class TestData {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** the date the given number of days from today, as "yyyy/MM/dd". */
    static String date(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Locale.US keeps the digits ASCII under any default locale. Calendar months start at 0,
        // hence the + 1.
        return String.format(Locale.US, "%04d/%02d/%02d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /** saves D-Days, oldest first, given as subject, date, subject, date ... */
    static void save(String... subjectsAndDates) {
        Context context = context();
        // A trailing odd argument is ignored. Entries above the new count from an earlier save
        // remain in prefs but fall outside DDAY_MAX_CNT.
        for (int i = 0; i < subjectsAndDates.length / 2; i++) {
            PrefUtil.setStrValue(context, "DDAY_SUBJECT_" + i, subjectsAndDates[2 * i]);
            PrefUtil.setStrValue(context, "DDAY_DATE_" + i, subjectsAndDates[2 * i + 1]);
        }
        PrefUtil.setIntValue(context, "DDAY_MAX_CNT", subjectsAndDates.length / 2);
    }

    /** the saved D-Days as "subject date", oldest first. */
    static List<String> saved() {
        List<String> list = new ArrayList<>();
        int max = PrefUtil.getIntValue(context(), "DDAY_MAX_CNT", 0);
        for (int i = 0; i < max; i++) {
            // A missing entry below the count reads as "null null".
            list.add(PrefUtil.getStrValue(context(), "DDAY_SUBJECT_" + i, null) + " "
                    + PrefUtil.getStrValue(context(), "DDAY_DATE_" + i, null));
        }
        return list;
    }

    static void idle() {
        // Runs the tasks due within the next 100 ms, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** the shown rows as "subject date count", top first. */
    static List<String> rows(ListView list) {
        // Only laid-out children are read, so a long list yields its visible rows, not the whole
        // adapter.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_dday_subject) + " " + text(row, R.id.tv_dday_date) + " "
                    + text(row, R.id.tv_dday_calcday));
        }
        return rows;
    }

    /** taps the delete button of a shown row and answers the confirmation with the given button. */
    static void deleteRow(ListView list, int position, int dialogButton) {
        rows(list);
        // The position is a shown row, counted from the top.
        list.getChildAt(position).findViewById(R.id.ib_dday_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private TestData() {
    }
}
