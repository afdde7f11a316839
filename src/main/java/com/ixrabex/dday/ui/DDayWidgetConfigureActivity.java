/*
 * Implements the configuration screen for a circular 1x1 home-screen D-day widget: the user picks
 * or types a subject and a date, a background colour and an opacity, then applies them to one
 * widget instance. The shared D-day list is loaded from preferences under indexed keys, shown
 * newest-first in a ListView, and written back on pause or stop when it has been changed.
 * Per-widget settings are stored under keys suffixed with the widget id, and the Apply path builds
 * the RemoteViews directly, pushes it to AppWidgetManager and returns RESULT_OK. Two cursors,
 * mSelectedPosition and mDataIndex, hold data-list indexes (not row positions) and are kept in
 * step with adds, deletes and reloads.
 */
package com.ixrabex.dday.ui;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrabex.dday.Constants;
import com.ixrabex.dday.R;
import com.ixrabex.dday.util.DDayUtil;
import com.ixrabex.dday.util.PrefUtil;
import com.ixrabex.dday.util.UIHelper;
import com.ixrabex.dday.util.ui.rangeseekbar.RangeSeekBar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared D-day list and the state of the widget being edited. onCreate wires every
 * control, then loads the list before restoring the widget's saved settings, because that restore
 * looks items up in the list.
 */
public class DDayWidgetConfigureActivity extends AppCompatActivity {
    private Context mContext = null;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id; Apply and the
     * per-widget preference writes act only when it is valid.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK only at the end of a successful Apply.
     */
    private int mResult = RESULT_CANCELED;

    /**
     * Items in the order they are stored in preferences; the adapter shows them reversed, so index
     * 0 is the bottom row.
     */
    private List<DDayItem> mDataList = new ArrayList<>();
    private ListView mListView = null;
    private DDayListAdapter mListAdapter = null;
    private FloatingActionButton mBtnAddFloating = null;

    private RangeSeekBar<Integer> mRbOpacity = null;
    private EditText mEdtSubject = null;
    private TextView mTvDate = null;
    private Button mBtnApply = null;
    private RelativeLayout mLayoutSelect = null;
    private RelativeLayout mLayoutApply = null;
    /**
     * Data-list index of the item this widget shows, saved with the widget settings; -1 means none
     * is known.
     */
    private int mDataIndex = -1;

    /**
     * Slider value from 1 to 100; initWidgetDDay resets anything outside that range to 100.
     */
    private int mOpacity = 100;
    /**
     * One of the Constants.COLOR_* values; it picks both the widget background and the highlighted
     * colour button.
     */
    private int mColor = Constants.COLOR_WHITE;
    private Button mBtnColorWhite = null;
    private Button mBtnColorBlack = null;
    private Button mBtnColorDkYellow = null;
    private Button mBtnColorPink = null;
    private Button mBtnColorHotPink = null;
    private Button mBtnColorStrawBerry = null;
    private Button mBtnColorRed = null;
    private Button mBtnColorOlive = null;
    private Button mBtnColorGreen = null;
    private Button mBtnColorBlue = null;

    private DatePickerDialog mDatePickerDlg = null;
    /**
     * Receives the user's choice from the date picker and writes it back into the date field as
     * zero-padded year/month/day text.
     */
    private DatePickerDialog.OnDateSetListener mDateChangeListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                // DatePicker months are 0-based, so the +1 turns month index 0 into "01";
                // single-digit days also get a leading zero.
                String date = String.format("%04d/%02d/%02d", year, monthOfYear + 1, dayOfMonth);
                mTvDate.setText(date);
            } catch (Exception e) {
                // DO NOTHING!
            }
        }
    };

    /**
     * Data index held between the remove click and the confirm button, since the dialog's listener
     * runs later.
     */
    private int mDeletePosition = -1;
    /**
     * Data index of the highlighted list row, or -1; the adapter compares it with each row's data
     * index to colour the selection.
     */
    private int mSelectedPosition = -1;
    /**
     * Set whenever the list is edited here; onPause and onStop save only when it is true, and both
     * load and save clear it.
     */
    private boolean isModified = false;

    /**
     * Sets up the views and listeners, then loads the list and restores this widget's saved
     * settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ui_dday_widget_configure);
        initActionbar();

        // Default is USER canceled!
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null)
            extras = intent.getExtras();
        if (extras != null)
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        // finish() only asks for the activity to close; the rest of onCreate still runs with the
        // invalid id, and the id checks further on keep Apply and the preference writes from
        // acting.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();

        mContext = DDayWidgetConfigureActivity.this;
        mOpacity = 100;
        // Under the App Widget configure contract, a cancelled result tells the host to drop the
        // new widget, so cancelled is set up front and leaving by back or any other path counts as
        // a cancel.
        mResult = RESULT_CANCELED;
        setResult(mResult);

        mBtnAddFloating = (FloatingActionButton) findViewById(R.id.btn_dday_add_floating);
        // Opens DDayListActivity in a new task and passes the widget id along; any failure to
        // start it is ignored.
        mBtnAddFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(mContext, DDayListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    startActivity(intent);
                } catch (Exception e) {
                    // SOMETING ERROR! DO NOTHING!!
                }
            }
        });

        mRbOpacity = (RangeSeekBar<Integer>) findViewById(R.id.rangebar_dday_widget_opacity);
        mRbOpacity.setSelectedValueShowOverLabel(true);
        // Only the upper thumb is read, as the opacity percentage; initWidgetDDay sets the same
        // thumb through setSelectedMaxValue.
        mRbOpacity.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                mOpacity = maxValue.intValue(); // Alpha value
            }
        });

        mEdtSubject = (EditText) findViewById(R.id.edt_dday_subject);
        mTvDate = (TextView) findViewById(R.id.tv_dday_date);
        // Opens the picker only when the field already holds a date that DDayUtil.parseDate can
        // split into at least three parts, and starts it at that date.
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = mTvDate.getText().toString();
                if (date == null || date.isEmpty())
                    return;

                int[] ymd = DDayUtil.parseDate(date);
                if (ymd == null || ymd.length < 3)
                    return;

                mDatePickerDlg = new DatePickerDialog(mContext, mDateChangeListener,
                        ymd[0], ymd[1]-1, ymd[2]);
                mDatePickerDlg.show();
            }
        });

        mBtnApply = (Button) findViewById(R.id.btn_dday_apply);
        // Apply: validates the inputs, records the item in the shared list, saves this widget's
        // settings, renders the widget, then returns RESULT_OK and closes.
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = mEdtSubject.getText().toString();
                // A blank or whitespace-only subject stops here with a toast; nothing is saved and
                // the widget is left unchanged.
                if (subject == null || subject.trim().isEmpty()) {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.dday_subject_invalid_msg),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                subject = subject.trim();

                String date = mTvDate.getText().toString();
                // An empty date field also stops here; while it is empty the date field itself
                // cannot open a picker.
                if (date == null || date.trim().isEmpty()) {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.dday_date_invalid_msg),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                date = date.trim();

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard that the subject EditText may have left open.
                imm.hideSoftInputFromWindow(mEdtSubject.getWindowToken(), 0);

                if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    try {
                        if (mDataList == null)
                            mDataList = new ArrayList<DDayItem>();
                        if (mDataList != null) {
                            boolean needUpdate = false;
                            DDayItem item = null;
                            // A row picked from the list is edited in place: its subject and date
                            // are replaced with the typed values, and it becomes the widget's data
                            // index.
                            if (mSelectedPosition > -1) {
                                try {
                                    item = mDataList.get(mSelectedPosition);
                                    if (item != null) {
                                        item.subject = subject;
                                        item.date = date;
                                        isModified = true;
                                        needUpdate = true;
                                        mDataIndex = mSelectedPosition;
                                    }
                                } catch (Exception e) {
                                    // DO NOTHING!!
                                }
                            } else {
                                // With no row picked, an existing item with exactly the same
                                // subject and date is reused first; getDDayItemIndex returns the
                                // first such match.
                                int index = getDDayItemIndex(subject, date);
                                if (index > -1) {
                                    item = mDataList.get(index);
                                    if (item != null)
                                        mDataIndex = index;
                                }

                                // If no match was found, the saved mDataIndex is tried, but it
                                // counts only when it is in range and its item still holds the
                                // same subject and date.
                                if (mDataIndex >= mDataList.size() || mDataIndex < 0)
                                    item = null;
                                else if (item == null) {
                                    item = mDataList.get(mDataIndex);
                                    if (item != null) {
                                        if (!item.subject.equals(subject) || !item.date.equals(date))
                                            item = null;
                                    }
                                }

                                // Otherwise a new item is appended while the list is below
                                // Constants.sDDayMax, and the widget points at the new last index;
                                // when the list is full, mDataIndex keeps its earlier value.
                                if (item == null && mDataList.size() < Constants.sDDayMax) {
                                    DDayItem newItem = new DDayItem(subject, date);
                                    mDataList.add(newItem);
                                    isModified = true;
                                    needUpdate = true;
                                    mDataIndex = mDataList.size() - 1;
                                }
                            }
                            if (needUpdate && mListAdapter != null)
                                mListAdapter.refresh();
                        }
                    } catch (Exception e) {
                        // DO NOTHING!!
                    }

                    // From here on the widget is updated whatever happened to the list above,
                    // because the settings below are saved from the typed values themselves.
                    Toast.makeText(mContext,
                            getResources().getText(R.string.dday_msg_applied),
                            Toast.LENGTH_SHORT).show();
                    // Every per-widget key is the constant plus "_" plus the widget id, so each
                    // widget instance keeps its own subject, date, index, opacity and colour.
                    PrefUtil.setStrValue(mContext,
                            Constants.PREF_DDAY_WG_SUBJECT + "_" + mAppWidgetId, subject);
                    PrefUtil.setStrValue(mContext,
                            Constants.PREF_DDAY_WG_DATE + "_" + mAppWidgetId, date);
                    PrefUtil.setIntValue(mContext,
                            Constants.PREF_DDAY_WG_DATA_IDX + "_" + mAppWidgetId, mDataIndex);
                    PrefUtil.setIntValue(mContext,
                            Constants.PREF_DDAY_WG_OPACITY + "_" + mAppWidgetId, mOpacity);
                    PrefUtil.setIntValue(mContext,
                            Constants.PREF_DDAY_WG_COLOR + "_" + mAppWidgetId, mColor);

                    // Calculate
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                    // The widget view is built here rather than in the provider, so the change
                    // shows as soon as the activity finishes.
                    RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.ui_dday_widget_circle_1x1);

                    int colorPlus;
                    int colorMinus;
                    // ContextCompat.getColor is used on API 23 and above; older levels fall back
                    // to the deprecated Resources.getColor(int).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        colorPlus = ContextCompat.getColor(mContext, R.color.colorDDayPlusRows);
                        colorMinus = ContextCompat.getColor(mContext, R.color.colorDDayMinusRows);
                    } else {
                        colorPlus = mContext.getResources().getColor(R.color.colorDDayPlusRows);
                        colorMinus = mContext.getResources().getColor(R.color.colorDDayMinusRows);
                    }

                    // calcDay stays 0 when the date cannot be parsed, which then takes the
                    // non-positive branch below.
                    int calcDay = 0;
                    if (date != null) {
                        int[] ymd = DDayUtil.parseDate(date);
                        if (ymd != null && ymd.length >= 3)
                            calcDay = DDayUtil.calcDate(ymd[0], ymd[1], ymd[2]);
                    }
                    String dday;
                    int color;
                    // Values of 0 or less are shown with a minus sign and shifted by one: calcDay
                    // 0 gives "-1" and calcDay -4 gives "-5", while calcDay 3 gives "3".
                    if (calcDay <= 0) {
                        dday = "-" + Math.abs(calcDay - 1);
                        color = colorMinus;
                    }
                    else {
                        dday = "" + calcDay;
                        color = colorPlus;
                    }

                    // Each colour sets the background drawable and the text colours, and some also
                    // override the day-number colour chosen above; an unknown colour keeps the
                    // layout's own background and uses dark text.
                    if (mColor == Constants.COLOR_WHITE) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_white_shadow);
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
                    } else if (mColor == Constants.COLOR_BLACK) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_black_shadow);
                        // On black the day number always uses this literal, whatever the sign of
                        // calcDay.
                        color = Color.parseColor("#ED1C24");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_DARKYELLOW) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_dkyellow_shadow);
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_PINK) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_pink_shadow);
                        // Pink changes the number colour only for positive days; zero and negative
                        // days keep the minus colour from above.
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_HOTPINK) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_hotpink_shadow);
                        // Hot pink, strawberry and red set both cases: the #FDFF72 literal for
                        // positive days and white otherwise.
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        else
                            color = Color.parseColor("#FFFFFF");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_STRAWBERRY) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_strawberry_shadow);
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        else
                            color = Color.parseColor("#FFFFFF");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_RED) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_red_shadow);
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        else
                            color = Color.parseColor("#FFFFFF");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_OLIVE) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_olive_shadow);
                        // Olive, green and blue follow the pink rule: only positive days are
                        // recoloured.
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_GREEN) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_green_shadow);
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else if (mColor == Constants.COLOR_BLUE) {
                        views.setInt(R.id.widget_layout, "setBackgroundResource", R.drawable.shp_circle_blue_shadow);
                        if (calcDay > 0)
                            color = Color.parseColor("#FDFF72");
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#FFFFFF"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#E9E9E9"));
                    } else {
                        views.setTextColor(R.id.widget_dday_subject, Color.parseColor("#222222"));
                        views.setTextColor(R.id.widget_dday_days, Color.parseColor("#666666"));
                    }

                    // The subject is never empty at this point because of the earlier check, so
                    // the default subject is only a guard.
                    views.setTextViewText(R.id.widget_dday_subject, (subject != null && !subject.isEmpty()) ? subject : Constants.DEFAULT_WIDGET_SUBJECT);
                    views.setTextViewText(R.id.widget_dday_dday, dday);
                    views.setTextColor(R.id.widget_dday_dday, color);

                    // The slider value becomes the alpha of a black colour filter: 100 gives alpha
                    // 0 and filter 0, while 40 gives 0.6 * 255 = 153 and 153 * 0x01000000 =
                    // 0x99000000.
                    float opacity = 1.0f - (mOpacity / 100.0f);
                    long alphaValue = (long) (opacity * 255.0f);
                    // The product can exceed Integer.MAX_VALUE, but the (int) cast below keeps its
                    // low 32 bits, so the ARGB bits reach the call unchanged.
                    long colorFilter = 0x01000000 * alphaValue;

                    // Hidden RemoteViews API, invoked through reflection
                    try {
                        // Looks through RemoteViews' declared methods for one named
                        // setDrawableParameters and invokes the first one found on the widget
                        // root, with the filter and PorterDuff.Mode.DST_OUT; DST_OUT keeps
                        // destination alpha times (1 - source alpha), so a higher slider value
                        // leaves more of the background.
                        Method[] methods = RemoteViews.class.getDeclaredMethods();
                        int len = methods.length;
                        if (len > 0) {
                            for (int m = 0; m < len; m++) {
                                Method method = methods[m];
                                if (method.getName().equals("setDrawableParameters")) {
                                    method.setAccessible(true);
                                    method.invoke(views, R.id.widget_layout, true, -1, (int) colorFilter,
                                            PorterDuff.Mode.DST_OUT, -1);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    Intent openIntent = new Intent(mContext, DDayWidgetConfigureActivity.class);
                    openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    // A data URI ending in the widget id makes each widget's intent distinct under
                    // Intent.filterEquals; otherwise request code 0 with FLAG_UPDATE_CURRENT would
                    // give every widget one shared PendingIntent, carrying the last widget id.
                    openIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(mAppWidgetId)));
                    // Tapping the widget reopens this activity for the same widget id.
                    views.setOnClickPendingIntent(R.id.widget_layout,
                            PendingIntent.getActivity(mContext, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    appWidgetManager.updateAppWidget(mAppWidgetId, views);

                    // The result intent has to echo the widget id for the host to accept the
                    // configuration.
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    mResult = RESULT_OK;
                    setResult(mResult, resultValue);

                    finish();
                }
            }
        });

        mLayoutSelect = (RelativeLayout) findViewById(R.id.layout_select);
        mLayoutSelect.setVisibility(View.GONE);
        mLayoutApply = (RelativeLayout) findViewById(R.id.layout_apply);

        mListAdapter = new DDayListAdapter(this);
        mListView = (ListView) findViewById(R.id.dday_list);
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setAdapter(mListAdapter);
        // Rows report clicks in two ways: child listeners pass a data index with one of the
        // CLICK_ON_* ids, and plain row taps pass a row position with the adapter's item id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Remove: position is already a data index, because DeleteButtonClickListener was
                // built with one.
                if (id == DDayListAdapter.CLICK_ON_REMOVE) {
                    if (mDataList != null && mDataList.size() > 0) {
                        DDayItem ddayItem = mDataList.get(position);
                        if (ddayItem == null)
                            return;

                        // The index is stored in a field because the positive-button listener runs
                        // only after the dialog is confirmed.
                        mDeletePosition = position;

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                        alertBuilder.setMessage(R.string.dday_delete_confirm_msg);
                        alertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();

                                if (mDeletePosition >= 0) {
                                    // Deletes from the in-memory list only; the change reaches
                                    // preferences later through isModified and saveDDays.
                                    mDataList.remove(mDeletePosition);
                                    if (mListAdapter != null)
                                        mListAdapter.refresh();
                                    isModified = true;

                                    // Keeps the highlight on the same item: deleting it, or
                                    // emptying the list, clears it, and deleting an earlier index
                                    // shifts it down, so with selected 3 and deleted 1 it becomes
                                    // 2.
                                    if ((mSelectedPosition > -1 && mSelectedPosition == mDeletePosition)
                                            || mDataList.size() < 1) {
                                        mSelectedPosition = -1;
                                    } else if (mDeletePosition < mSelectedPosition) {
                                        mSelectedPosition--;
                                    }
                                }
                            }
                        });
                        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();
                            }
                        });

                        AlertDialog alertDlg = alertBuilder.create();
                        alertDlg.show();
                    }
                } else {
                    try {
                        int itemPosition = position;
                        // Plain row taps arrive with a row position, which getItemId turns into a
                        // data index: with 5 items, row 0 maps to index 4.
                        if (id != DDayListAdapter.CLICK_ON_SUBJECT
                                && id != DDayListAdapter.CLICK_ON_DATE
                                && id != DDayListAdapter.CLICK_ON_DDAY) {
                            itemPosition = (int) mListAdapter.getItemId(position);
                        }

                        if (mDataList != null && mDataList.size() > 0) {
                            DDayItem ddayItem = mDataList.get(itemPosition);
                            if (ddayItem != null && mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                String subject = ddayItem.subject;
                                String date = ddayItem.date;
                                if (subject != null && !subject.isEmpty() && date != null && !date.isEmpty()) {
                                    // Picking a row switches from the select panel to the apply
                                    // panel and fills both fields, so Apply then edits this item
                                    // in place.
                                    if (mLayoutApply.getVisibility() == View.GONE) {
                                        mLayoutSelect.setVisibility(View.GONE);
                                        mLayoutApply.setVisibility(View.VISIBLE);
                                    }

                                    mEdtSubject.setText(subject);
                                    mTvDate.setText(date);
                                    mDataIndex = itemPosition;
                                    mSelectedPosition = itemPosition;
                                }
                                // Refreshes so the adapter redraws the highlight for the new
                                // mSelectedPosition.
                                if (mListAdapter != null)
                                    mListAdapter.refresh();
                            }
                        }
                    } catch (Exception e) {
                        // DO NOTHING!
                    }
                }
            }
        });

        // Every colour button goes through colorSelect, which also saves the choice for this
        // widget at once.
        mBtnColorWhite = (Button) findViewById(R.id.btn_color_white);
        mBtnColorWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_WHITE);
            }
        });
        mBtnColorBlack = (Button) findViewById(R.id.btn_color_black);
        mBtnColorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_BLACK);
            }
        });
        mBtnColorDkYellow = (Button) findViewById(R.id.btn_color_dkyellow);
        mBtnColorDkYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_DARKYELLOW);
            }
        });
        mBtnColorPink = (Button) findViewById(R.id.btn_color_pink);
        mBtnColorPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_PINK);
            }
        });
        mBtnColorHotPink = (Button) findViewById(R.id.btn_color_hotpink);
        mBtnColorHotPink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_HOTPINK);
            }
        });
        mBtnColorStrawBerry = (Button) findViewById(R.id.btn_color_strawberry);
        mBtnColorStrawBerry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_STRAWBERRY);
            }
        });
        mBtnColorRed = (Button) findViewById(R.id.btn_color_red);
        mBtnColorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_RED);
            }
        });
        mBtnColorOlive = (Button) findViewById(R.id.btn_color_olive);
        mBtnColorOlive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_OLIVE);
            }
        });
        mBtnColorGreen = (Button) findViewById(R.id.btn_color_green);
        mBtnColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_GREEN);
            }
        });
        mBtnColorBlue = (Button) findViewById(R.id.btn_color_blue);
        mBtnColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSelect(Constants.COLOR_BLUE);
            }
        });

        // loadSavedDDays must run before initWidgetDDay, which looks up the saved subject and date
        // in mDataList.
        mSelectedPosition = -1;
        loadSavedDDays();
        initWidgetDDay();
    }

    /**
     * Records the chosen colour, saves it for this widget, and redraws all ten swatches so only
     * the chosen one shows its selected drawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void colorSelect(int color) {
        int apiLevel = Build.VERSION.SDK_INT;
        mColor = color;
        try {
            if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                PrefUtil.setIntValue(mContext, Constants.PREF_DDAY_WG_COLOR + "_" + mAppWidgetId, color);

            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
                mBtnColorWhite.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_white_shadow));
                mBtnColorBlack.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_black_shadow));
                mBtnColorDkYellow.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_dkyellow_shadow));
                mBtnColorPink.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_pink_shadow));
                mBtnColorHotPink.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_hotpink_shadow));
                mBtnColorStrawBerry.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_strawberry_shadow));
                mBtnColorRed.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_red_shadow));
                mBtnColorOlive.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_olive_shadow));
                mBtnColorGreen.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_green_shadow));
                mBtnColorBlue.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_blue_shadow));
            } else {
                mBtnColorWhite.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_white_shadow));
                mBtnColorBlack.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_black_shadow));
                mBtnColorDkYellow.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_dkyellow_shadow));
                mBtnColorPink.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_pink_shadow));
                mBtnColorHotPink.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_hotpink_shadow));
                mBtnColorStrawBerry.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_strawberry_shadow));
                mBtnColorRed.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_red_shadow));
                mBtnColorOlive.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_olive_shadow));
                mBtnColorGreen.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_green_shadow));
                mBtnColorBlue.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_blue_shadow));
            }
            // A value that matches none of these branches leaves all ten swatches unselected.
            if (color == Constants.COLOR_WHITE) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorWhite.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_white_shadow_selected));
                else
                    mBtnColorWhite.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_white_shadow_selected));
            }
            else if (color == Constants.COLOR_BLACK) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorBlack.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_black_shadow_selected));
                else
                    mBtnColorBlack.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_black_shadow_selected));
            }
            else if (color == Constants.COLOR_DARKYELLOW) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorDkYellow.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_dkyellow_shadow_selected));
                else
                    mBtnColorDkYellow.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_dkyellow_shadow_selected));
            }
            else if (color == Constants.COLOR_PINK) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorPink.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_pink_shadow_selected));
                else
                    mBtnColorPink.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_pink_shadow_selected));
            }
            else if (color == Constants.COLOR_HOTPINK) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorHotPink.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_hotpink_shadow_selected));
                else
                    mBtnColorHotPink.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_hotpink_shadow_selected));
            }
            else if (color == Constants.COLOR_STRAWBERRY) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorStrawBerry.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_strawberry_shadow_selected));
                else
                    mBtnColorStrawBerry.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_strawberry_shadow_selected));
            }
            else if (color == Constants.COLOR_RED) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorRed.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_red_shadow_selected));
                else
                    mBtnColorRed.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_red_shadow_selected));
            }
            else if (color == Constants.COLOR_OLIVE) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorOlive.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_olive_shadow_selected));
                else
                    mBtnColorOlive.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_olive_shadow_selected));
            }
            else if (color == Constants.COLOR_GREEN) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorGreen.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_green_shadow_selected));
                else
                    mBtnColorGreen.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_green_shadow_selected));
            }
            else if (color == Constants.COLOR_BLUE) {
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN)
                    mBtnColorBlue.setBackground(UIHelper.getDrawable(mContext, R.drawable.shp_circle_blue_shadow_selected));
                else
                    mBtnColorBlue.setBackgroundDrawable(UIHelper.getDrawable(mContext, R.drawable.shp_circle_blue_shadow_selected));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the index of the first item whose subject and date both equal the arguments exactly,
     * or -1 when either argument is null, the list is empty or nothing matches.
     */
    private int getDDayItemIndex(String subject, String date) {
        int dataIndex = -1;
        if (subject != null && date != null && mDataList != null && mDataList.size() != 0) {
            try {
                int max = mDataList.size();
                DDayItem item = null;
                for (int i = 0; i < max; i++) {
                    item = mDataList.get(i);
                    if (item != null && item.subject.equals(subject) && item.date.equals(date)) {
                        dataIndex = i;
                        break;
                    }
                }
            } catch (Exception e) {
                // DO NOTHING!
            }
        }
        return dataIndex;
    }

    /**
     * Restores this widget's saved settings into the controls and, when it already has a subject
     * and date, finds and highlights the matching list item.
     */
    private void initWidgetDDay() {
        String subject = null;
        String date = null;
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            subject = PrefUtil.getStrValue(mContext,
                    Constants.PREF_DDAY_WG_SUBJECT + "_" + mAppWidgetId, null);
            date = PrefUtil.getStrValue(mContext,
                    Constants.PREF_DDAY_WG_DATE + "_" + mAppWidgetId, null);
            // The saved index is only a hint; it is trusted below only if that item still holds
            // the saved subject and date.
            mDataIndex = PrefUtil.getIntValue(mContext,
                    Constants.PREF_DDAY_WG_DATA_IDX + "_" + mAppWidgetId, -1);
            mOpacity = PrefUtil.getIntValue(mContext,
                    Constants.PREF_DDAY_WG_OPACITY + "_" + mAppWidgetId, 100);
            mColor = PrefUtil.getIntValue(mContext,
                    Constants.PREF_DDAY_WG_COLOR + "_" + mAppWidgetId, Constants.COLOR_WHITE);
        }
        // Out-of-range or missing values fall back to full opacity and white, so the slider and
        // swatches always show a valid state.
        if (mOpacity < 1 || mOpacity > 100)
            mOpacity = 100;
        if (mColor < Constants.COLOR_WHITE || mColor > Constants.COLOR_MAX)
            mColor = Constants.COLOR_WHITE;

        colorSelect(mColor);
        mRbOpacity.setSelectedMaxValue(mOpacity);

        // A widget with nothing saved opens on the select panel with empty fields and no
        // selection.
        if (subject == null || subject.isEmpty() || date == null || date.isEmpty()) {
            mEdtSubject.setText("");
            mTvDate.setText("");
            mLayoutSelect.setVisibility(View.VISIBLE);
            mLayoutApply.setVisibility(View.GONE);
            mSelectedPosition = -1;
            mDataIndex = -1;
        } else {
            mLayoutSelect.setVisibility(View.GONE);
            mLayoutApply.setVisibility(View.VISIBLE);
            mEdtSubject.setText(subject);
            mTvDate.setText(date);
            if (mDataList != null) {
                boolean needUpdate = false;
                DDayItem item = null;
                // The stored index is checked first; a get past the end throws and is caught,
                // leaving the content search below to run.
                if (mDataIndex > -1) {
                    try {
                        item = mDataList.get(mDataIndex);
                        if (item != null) {
                            if (item.subject.equals(subject) && item.date.equals(date)) {
                                mSelectedPosition = mDataIndex;
                                needUpdate = true;
                            }
                        }
                    } catch (Exception e) {
                        // DO NOTHING!
                    }
                }
                // When the index is missing or stale, the item is found again by content, and both
                // cursors move to it.
                if (mSelectedPosition < 0) {
                    int index = getDDayItemIndex(subject, date);
                    if (index > -1) {
                        mSelectedPosition = index;
                        mDataIndex = index;
                        needUpdate = true;
                    }
                }
                if (needUpdate && mListAdapter != null)
                    mListAdapter.refresh();
            }
        }
    }

    /**
     * Reloads the list in case preferences changed while paused, then restores the highlight by
     * subject and date, since indexes may have moved.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The selected item is captured before the reload, because loadSavedDDays clears the list.
        DDayItem selected = (mSelectedPosition > -1 && mSelectedPosition < mDataList.size()) ? mDataList.get(mSelectedPosition) : null;
        loadSavedDDays();
        if (selected != null)
            mSelectedPosition = getDDayItemIndex(selected.subject, selected.date);
        if (mListAdapter != null)
            mListAdapter.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both onPause and onStop save; because saveDDays clears isModified, the second call does
        // nothing unless the list changed in between.
        if (isModified)
            saveDDays();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isModified)
            saveDDays();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Rebuilds mDataList from indexed preference keys; the stored count is capped at
     * Constants.sDDayMax, and slots missing a subject or a date are skipped.
     */
    private void loadSavedDDays() {
        if (mDataList == null)
            mDataList = new ArrayList<DDayItem>();
        mDataList.clear();
        // Refreshing right after the clear keeps the ListView from binding rows against the
        // emptied list.
        if (mListAdapter != null)
            mListAdapter.refresh();

        int max = 0;
        int ddayMax = PrefUtil.getIntValue(mContext, Constants.PREF_DDAY_MAX_CNT, Constants.sDDayMax);
        if (ddayMax < Constants.sDDayMax)
            max = ddayMax;
        else
            max = Constants.sDDayMax;
        for (int i = 0; i < max; i++) {
            String subject = PrefUtil.getStrValue(mContext, Constants.PREF_DDAY_SUBJECT + "_" + i, null);
            String date = PrefUtil.getStrValue(mContext, Constants.PREF_DDAY_DATE + "_" + i, null);
            if (subject != null && date != null) {
                DDayItem newItem = new DDayItem(subject, date);
                mDataList.add(newItem);
            }
        }
        if (mListAdapter != null)
            mListAdapter.refresh();
        // A reload matches preferences exactly, so nothing is pending to save.
        synchronized (this) {
            isModified = false;
        }
    }

    /**
     * Writes the list back under keys numbered from 0 and stores how many were written as the
     * count that loadSavedDDays reads.
     */
    private void saveDDays() {
        synchronized (this) {
            int index = 0;
            int size = 0;
            DDayItem item = null;
            if (mDataList != null) {
                if (mDataList != null && mDataList.size() > 0) {
                    int startIndex = 0;
                    // Only the last sDDayMax items are kept: if sDDayMax were 10 and the list held
                    // 12, items 2 to 11 would be written as slots 0 to 9.
                    if (mDataList.size() > Constants.sDDayMax)
                        startIndex = mDataList.size() - Constants.sDDayMax;
                    size = mDataList.size();
                    for (int i = startIndex; i < size; i++) {
                        item = mDataList.get(i);
                        // Null entries are skipped without leaving gaps, because index counts only
                        // the slots actually written.
                        if (item != null && item.subject != null && item.date != null) {
                            PrefUtil.setStrValue(mContext, Constants.PREF_DDAY_SUBJECT + "_" + index, item.subject);
                            PrefUtil.setStrValue(mContext, Constants.PREF_DDAY_DATE + "_" + index, item.date);
                            index++;
                        }
                    }
                }
            }
            // Slots above the new count keep their old values, but loading reads only up to this
            // count, so they are never loaded.
            PrefUtil.setIntValue(mContext, Constants.PREF_DDAY_MAX_CNT, index);
            isModified = false;
        }
    }

    /**
     * Shows mDataList in reverse order and turns taps on each row's parts into ListView item
     * clicks that carry the data index.
     */
    private class DDayListAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        /**
         * One holder field is reused across getView calls; it points at the tag of the row being
         * bound.
         */
        private ViewHolder mHolder = null; //creates temporary ViewHolder

        private final static long CLICK_ON_REMOVE = Constants.LIST_ITEM_ID_DELETE_BUTTON;
        private final static long CLICK_ON_SUBJECT = Constants.LIST_ITEM_ID_SUBJECT;
        private final static long CLICK_ON_DATE = Constants.LIST_ITEM_ID_DATE;
        private final static long CLICK_ON_DDAY = Constants.LIST_ITEM_ID_CALCDAY;

        public DDayListAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // An empty list gives no rows, and then getView is not called by the ListView.
            return (mDataList == null) ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the reversed data index as an Integer rather than the item: with 5 items,
            // position 0 gives 4; results below 0 are clamped to 0.
            int index = (getCount() - position - 1);
            if (index < 0)
                index = 0;
            return index;
        }

        @Override
        public long getItemId(int position) {
            // Same reversal as getItem; the item-click handler relies on this to turn a row
            // position into a data index.
            long index = (getCount() - position - 1);
            if (index < 0)
                index = 0;
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A position equal to the size would give index -1, which the clamp below turns into
            // 0.
            if (mDataList != null && mDataList.size() >= position) {
                // Newest item first
                int index = getCount() - position - 1;
                DDayItem item = mDataList.get(index >= 0 ? index : 0);

                // Inflates and tags a new row only when there is no recycled view, and otherwise
                // reuses the holder stored on the recycled view.
                if (convertView == null){
                    view = mLayoutInflater.inflate(R.layout.ui_dday_list_item, parent, false);

                    mHolder = new ViewHolder();
                    mHolder.subject = (TextView) view.findViewById(R.id.tv_dday_subject);
                    mHolder.date = (TextView) view.findViewById(R.id.tv_dday_date);
                    mHolder.calcDay = (TextView) view.findViewById(R.id.tv_dday_calcday);
                    mHolder.deleteButton = (ImageButton) view.findViewById(R.id.ib_dday_delete);

                    view.setTag(mHolder);
                }
                else{
                    view = convertView;
                    mHolder = (ViewHolder) view.getTag();
                }

                // Highlights the row whose data index equals mSelectedPosition and clears the
                // background of every other row, since recycled views may still carry an old
                // highlight.
                if (mSelectedPosition > -1) {
                    if (mSelectedPosition == index) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorListItemSelected));
                        else
                            view.setBackgroundColor(getResources().getColor(R.color.colorListItemSelected));
                    }
                    else {
                        view.setBackgroundColor(0);
                    }
                } else {
                    view.setBackgroundColor(0);
                }

                mHolder.subject.setText(item.subject);
                // Fresh listeners are attached on every bind so a recycled row never reports the
                // index it had before.
                mHolder.subject.setOnClickListener(new ListItemClickListener(
                        mHolder.subject, parent, index, CLICK_ON_SUBJECT));

                mHolder.date.setText(item.date);
                mHolder.date.setOnClickListener(new ListItemClickListener(
                        mHolder.date, parent, index, CLICK_ON_DATE));

                int calcDay = 0;
                if (item.date != null && !item.date.isEmpty()) {
                    int[] result = DDayUtil.parseDate(item.date);
                    if (result != null && result.length >= 3) {
                        calcDay = DDayUtil.calcDate(result[0], result[1], result[2]);
                    }
                }

                int colorPlus;
                int colorMinus;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorPlus = ContextCompat.getColor(view.getContext(), R.color.colorDDayPlusRows);
                    colorMinus = ContextCompat.getColor(view.getContext(), R.color.colorDDayMinusRows);
                } else {
                    colorPlus = getResources().getColor(R.color.colorDDayPlusRows);
                    colorMinus = getResources().getColor(R.color.colorDDayMinusRows);
                }

                String dday;
                int color;
                // The list uses the same shift as the widget but different text: calcDay -2 shows
                // "D - 3" and calcDay 5 shows "5 days".
                if (calcDay <= 0) {
                    dday = "D - " + Math.abs(calcDay - 1);
                    color = colorMinus;
                } else {
                    dday = calcDay + " days";
                    color = colorPlus;
                }
                mHolder.calcDay.setText(dday);
                mHolder.calcDay.setTextColor(color);
                mHolder.calcDay.setOnClickListener(new ListItemClickListener(
                        mHolder.calcDay, parent, index, CLICK_ON_DDAY));

                mHolder.deleteButton.setOnClickListener(
                        new DeleteButtonClickListener(mHolder.deleteButton, parent, index));
            } else {
                // Fallback row with no data bound, returned when the guard above fails.
                view = mLayoutInflater.inflate(R.layout.ui_dday_list_item, parent, false);
            }

            return view;
        }

        /**
         * Redraws every visible row, which also reapplies the selection highlight.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Sends a delete tap back through the ListView, so removal happens in the activity's
         * item-click listener.
         */
        private class DeleteButtonClickListener implements View.OnClickListener {
            private ViewGroup viewGroup;
            private int position;
            private ImageButton button;

            public DeleteButtonClickListener(ImageButton button, ViewGroup viewGroup, int position) {
                this.viewGroup = viewGroup;
                this.position = position;
                this.button = button;
            }

            @Override
            public void onClick(View v) {
                ListView listView = (ListView) viewGroup;
                // The position passed is the data index captured at bind time, and CLICK_ON_REMOVE
                // takes the id argument's place.
                listView.performItemClick(button, position, CLICK_ON_REMOVE);
            }
        }

        /**
         * Sends a tap on the subject, date or day count back as an item click with the matching
         * CLICK_ON_* id, which tells the handler that position is already a data index.
         */
        private class ListItemClickListener implements View.OnClickListener {
            private ViewGroup viewGroup;
            private int position;
            private View view;
            private long id;

            public ListItemClickListener(View view, ViewGroup viewGroup, int position, long id) {
                this.viewGroup = viewGroup;
                this.position = position;
                this.view = view;
                this.id = id;
            }

            @Override
            public void onClick(View v) {
                ListView listView = (ListView) viewGroup;
                listView.performItemClick(view, position, id);
            }
        }
    }
    /**
     * Caches a row's child views, stored as the row's tag, so rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView subject;
        TextView date;
        TextView calcDay;
        ImageButton deleteButton;
    }

    // Actionbar
    public void initActionbar() {
        // Uses the layout's Toolbar as the action bar, hides its built-in title and up arrow, and
        // shows the app name in a custom title view.
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView tvTitle = (TextView)findViewById(R.id.tv_actionbar_title);
        tvTitle.setText(R.string.app_name);

        ImageView ivGoBack = (ImageView)findViewById(R.id.iv_actionbar_goback);
        ivGoBack.setVisibility(View.VISIBLE);
        // The back image behaves like the system back key; unless Apply has run, this leaves the
        // result cancelled.
        ivGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
