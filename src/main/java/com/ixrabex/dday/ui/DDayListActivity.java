/*
 * Shows the saved D-Day list and lets the user add, edit and delete entries, keeping them through
 * PrefUtil. onCreate wires up the list, the date text that opens a picker, and the add button;
 * onResume rebuilds mDataList through loadSavedDDays, and onPause or onStop write it back through
 * saveDDays whenever isModified is set. The adapter shows mDataList in reverse, so the last entry
 * added is row 0, and getItemId turns a row into a data index. mSelectedPosition holds the data
 * index of the entry being edited, or -1, and decides whether the add button edits that entry or
 * appends a new one. Delete buttons reach the shared item-click listener through performItemClick
 * with a sentinel id.
 */
package com.ixrabex.dday.ui;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrabex.dday.Constants;
import com.ixrabex.dday.R;
import com.ixrabex.dday.util.CommonUtil;
import com.ixrabex.dday.util.DDayUtil;
import com.ixrabex.dday.util.PrefUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DDayListActivity extends AppCompatActivity {

	// general
	private Context mContext = null;
	/**
	 * Kept in saved order, with index 0 the oldest entry; all positions stored below are indices
	 * into this list, not screen rows.
	 */
	private List<DDayItem> mDataList = new ArrayList<>();
	private ListView mListView = null;
	private DDayListAdapter mListAdapter = null;
	/**
	 * Written by the picker callback and by initDate; the add button reads the date TextView
	 * instead of this field.
	 */
	private String mDate = null;
	private DateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private int mYear = 0;
	/**
	 * Kept 1-based as parsed; the picker built in onCreate subtracts 1.
	 */
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Data index waiting for the delete confirmation, kept in a field because the dialog answers
	 * after onItemClick has returned.
	 */
	private int mDeletePosition = -1;
	/**
	 * Data index of the entry loaded into the editor, or -1 when the button adds new entries.
	 */
	private int mSelectedPosition = -1;

	private TextView mTvDate = null;
	private DatePickerDialog mDatePickerDlg = null;
	private DatePickerDialog.OnDateSetListener	mDateChangeListener = 
			new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int y, int m, int d) {
            // DatePicker months are 0-based, hence m + 1; padding gives a four-digit year and
            // two-digit month and day, so month 0 becomes "01", matching the yyyy/MM/dd text that
            // initDate writes.
            mDate = String.format("%04d/%02d/%02d", y, m + 1, d);
			mTvDate.setText(mDate);
		}
	};

	private EditText mEdtSubject = null;
	private Button mBtnAdd = null;

	/**
	 * Set by every add, edit and delete; cleared by saveDDays and loadSavedDDays, and checked by
	 * onPause and onStop before writing.
	 */
	private boolean isModified = false;
	private int mAppWidgetId = -1;

	private String mBtnAddText = null;
	private String mBtnEditText = null;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ui_dday_list);

		// app widget id
		Intent it = getIntent();
		Bundle bundle = (it!=null)?it.getExtras():null;
		if(bundle != null) {
			// If extras exist but lack the id, this becomes INVALID_APPWIDGET_ID (0), which is
			// still above -1 for the go-back check.
			mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		} else {
			// Must be set before initActionbar runs just below, since that method shows the
			// go-back icon only for ids above -1.
			mAppWidgetId = -1;
		}

		// init actionbar
		initActionbar();

		// init list		
		mContext = this;
		// mContext is assigned just above because loadSavedDDays and saveDDays hand it to
		// PrefUtil; the adapter exists before the first load so the load's refresh calls reach it.
		mListAdapter = new DDayListAdapter(this);         
		mListView = (ListView) findViewById(R.id.dday_list);

		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);        
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setAdapter(mListAdapter);
		// Handles two cases: delete-button taps re-sent with the sentinel id, and plain row taps,
		// whose id from getItemId is already the data index.
		mListView.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // For this id, position is the data index that DeleteButtonClickListener captured,
                // not a screen row, so it indexes mDataList directly.
                if(id == Constants.LIST_ITEM_ID_DELETE_BUTTON)
                {
                    // handle when deleting item
                    if(mDataList != null && mDataList.size() > 0 && mDataList.get(position) != null) {

                        // confirm
                        mDeletePosition = position;
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                        alertBuilder.setMessage(R.string.dday_delete_confirm_msg);
                        alertBuilder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        dlg.dismiss();

                                        // remove
                                        if(mDeletePosition >= 0){
                                            // Removing shifts every later entry down by one, which
                                            // the selection fix below accounts for.
                                            mDataList.remove(mDeletePosition);
                                            if(mListAdapter != null){
                                                mListAdapter.refresh();
                                            }
                                            isModified = true;

                                            // handle when edit item, and deleting it
                                            if(((mSelectedPosition > -1) && (mSelectedPosition == mDeletePosition))
                                                    || (mDataList.size() < 1)){

                                                // init date subject and edited position
                                                mSelectedPosition = -1;
                                                mEdtSubject.setText("");
                                                mEdtSubject.clearFocus();

                                                // init button text
                                                mBtnAdd.setText(getResources().getText(R.string.dday_add_button));
                                            } else if (mDeletePosition < mSelectedPosition) {
                                                // The edited entry moved down one slot, for example
                                                // selected 5 and deleted 2 leaves the same entry at
                                                // 4.
                                                mSelectedPosition--;
                                            }
                                        }
                                    }
                                });
                        alertBuilder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        dlg.dismiss();
                                    }
                                });
                        AlertDialog alertDlg = alertBuilder.create();
                        alertDlg.show();
                    }
                }
                else
                {
                    // handle item editing
                    try {
                        // Row order is reversed: with 5 entries row 0 gives data index 4, and row
                        // 4 gives 0.
                        int dataIndex = (int)mListAdapter.getItemId(position);

                        // init
                        if(mDataList != null && mDataList.size() > 0) {
                            DDayItem data = mDataList.get(dataIndex);
                            if (data != null) {
                                String subject = data.subject;
                                String date = data.date;

                                // check
                                if (subject == null || subject.isEmpty() || date == null || date.isEmpty()) {
                                    // invalid data
                                } else {
                                    // Tapping the entry already being edited toggles edit mode
                                    // off; the date text keeps its value.
                                    if ((mSelectedPosition > -1) && (mSelectedPosition == dataIndex)) {
                                        // init date subject and edited position
                                        mSelectedPosition = -1;
                                        mEdtSubject.setText("");
                                        mEdtSubject.clearFocus();
                                    } else {
                                        // set date and subject
                                        mEdtSubject.setText(subject);
                                        mTvDate.setText(date);
                                        mDate = date;

                                        // set editing position
                                        mSelectedPosition = dataIndex;
                                    }

                                    // set button text
                                    if (mSelectedPosition > -1) {
                                        mBtnAdd.setText(getResources().getText(R.string.dday_edit_button));
                                    } else {
                                        mBtnAdd.setText(getResources().getText(R.string.dday_add_button));
                                    }
                                }

                                // refresh list ui
                                if (mListAdapter != null) {
                                    // Redraws so getView moves the highlight to the new
                                    // mSelectedPosition.
                                    mListAdapter.refresh();
                                }
                            }
                        }
                    } catch (Exception e) {}
                }
		    }
		});

		//  init date
		loadSavedDDays();
		mTvDate = (TextView) findViewById(R.id.tv_dday_date);
		mTvDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the picker at the date currently shown by parsing the text back into year,
                // month and day; a new dialog is built on each tap so it starts from that text,
                // and empty or unparsable text opens nothing.
                String strDate = mTvDate.getText().toString();

                if (strDate != null && strDate.isEmpty() == false) {
                    // parsing y, m, d
                    int[] dtArr = DDayUtil.parseDate(strDate);

                    // check
                    if (dtArr == null || dtArr.length < 3) {
                        // error
                    } else {
                        // init picker
                        mDatePickerDlg = new DatePickerDialog(mContext,
                                mDateChangeListener,
                                dtArr[0],
                                (dtArr[1] - 1),
                                dtArr[2]);

                        // show picker
                        mDatePickerDlg.show();
                    }
                }
            }
        });
		// Runs after mTvDate is bound so it can write today's date into it, and fills mYear,
		// mMonth and mDay for the picker built next.
		initDate();
		// Month minus 1 because DatePickerDialog takes a 0-based month.
		mDatePickerDlg = new DatePickerDialog(this, mDateChangeListener, mYear, mMonth - 1, mDay);

		//  init subject and date input
		mEdtSubject = (EditText) findViewById(R.id.edt_dday_subject);
		mBtnAdd = (Button) findViewById(R.id.btn_dday_add);
		// Validates both inputs, then either updates the entry at mSelectedPosition or appends a
		// new one, and refreshes the list.
		mBtnAdd.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {               

                // check if date and subject are ready
                String subject = mEdtSubject.getText().toString();
                // A subject that is empty or only whitespace is rejected with a toast, and nothing
                // changes.
                if(subject == null || subject.trim().isEmpty())
                {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.dday_subject_invalid_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                subject = subject.trim();

                // The date comes from the TextView, which shows today's date until the picker sets
                // another.
                String date = mTvDate.getText().toString();
                if(date == null || date.trim().isEmpty())
                {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.dday_date_invalid_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                date = date.trim();

				// hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdtSubject.getWindowToken(), 0);

				// init list
				if(mDataList == null) {
					mDataList = new ArrayList<DDayItem>();
				}

				// add to list adapter, handle for edit
				if(mSelectedPosition > -1) {
					// handle for item edit
					try {
						// Edit path: the editor stays in edit mode afterwards, and identical
						// subject and date skip both isModified and the toast.
						DDayItem editItem = mDataList.get(mSelectedPosition);
                        if(editItem == null) {
						    // skip if item is null
                        } else {
                            if (editItem.subject.equals(subject) && editItem.date.equals(date)) {
                                // skip changing
                            } else {
                                editItem.subject = subject;
                                editItem.date = date;
                                isModified = true;

                                // show edited msg
                                Toast.makeText(getApplication(),
                                        getResources().getText(R.string.dday_msg_edited), Toast.LENGTH_SHORT).show();
                            }
                        }
					} catch (Exception e) {}
				}
				else {
					// handle for normal add

                    // check over limit
                    if (mDataList.size() >= Constants.sDDayMax) {
						// At 100 entries the add is refused before the fields are cleared, so the
						// typed subject stays in place.
						Toast.makeText(getApplication(),
								getResources().getString(R.string.dday_over_limit_msg), Toast.LENGTH_SHORT).show();
						return;
					}

					// init subject and edited position
					mEdtSubject.setText("");
					mEdtSubject.clearFocus();

					// handle button status
					mBtnAdd.setText(getResources().getText(R.string.dday_add_button));
					mSelectedPosition = -1;

					// Appended at the end of mDataList, so it appears as row 0 of the reversed
					// list.
					DDayItem newItem = new DDayItem(subject, date);
					mDataList.add(newItem);
					isModified = true;

					// show added msg
					Toast.makeText(getApplication(),
							getResources().getText(R.string.dday_msg_added), Toast.LENGTH_SHORT).show();
				}


				// refresh
				if (mListAdapter != null) {
					mListAdapter.refresh();
				}
			}
		});
		// No entry is selected at creation, so the branch below always sets the add label here.
		mSelectedPosition = -1;

		if(mSelectedPosition > -1) {
			mBtnAdd.setText(getResources().getText(R.string.dday_edit_button));
		}
		else {
			mBtnAdd.setText(getResources().getText(R.string.dday_add_button));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		//  init data and adapter, keeping the edited item selected
		DDayItem selected = (mSelectedPosition > -1 && mSelectedPosition < mDataList.size()) ? mDataList.get(mSelectedPosition) : null;
		// The selected entry is captured on the line above, before this reload replaces every item
		// with a new object; its index is then found again by subject and date, giving -1 if it is
		// gone or the first match if duplicates exist.
		loadSavedDDays();
		if(selected != null) {
			mSelectedPosition = getDDayItemIndex(selected.subject, selected.date);
		}

		if(mListAdapter != null) {
			mListAdapter.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(isModified) {
			// saveDDays clears isModified, so the same check in onStop writes again only if
			// something changed between pause and stop.
			saveDDays();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if(isModified) {
			saveDDays();
		}
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();

	}

	/**
	 * get index of matching D-Day item
	 */
	private int getDDayItemIndex(String subject, String date){
		// Returns the first index whose subject and date both match; returns -1 for null
		// arguments, an empty list, no match, or any exception, such as a stored item with a null
		// subject.
		if( subject == null || date == null
				|| (mDataList == null || mDataList.size() == 0)){
			return -1;
		}

		int nRet = -1;
		try {
			// compare all items
			int listSize = mDataList.size();
			for(int i = 0 ; i < listSize; i++){
				DDayItem item = mDataList.get(i);

				if(item == null){
					continue;
				}

				if(item.subject.equals(subject)
						&& item.date.equals(date)){
					nRet = i;
					break;
				}
			}
		} catch (Exception e){}

		return nRet;
	}

	/** init d-day calendar date..
	 */
	public void initDate() {
		// Today's date as yyyy/MM/dd; if it is empty or cannot be parsed, mYear, mMonth and mDay
		// keep their earlier values.
		mDate = CommonUtil.getDateNow("yyyy/MM/dd");

		// check
		if(mDate == null || mDate.isEmpty()){
			// invalid date..
		}else{
			int[] dtArr = DDayUtil.parseDate(mDate);

			if(dtArr == null || dtArr.length < 3){
				// error
			} else{
				mYear = dtArr[0];
				mMonth = dtArr[1];
				mDay = dtArr[2];
			}

			if(mTvDate != null){
				// Skipped when the TextView is not yet bound.
				mTvDate.setText(mDate);
			}
		}
	}

	/**
	 * init actionbar.
	 */
	public void initActionbar(){

		// init toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.tool_actionbar);
		// The toolbar serves as the action bar with its built-in title hidden; the title goes into
		// a custom TextView instead.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// init title
		TextView tvTitle = (TextView)findViewById(R.id.tv_actionbar_title);
		tvTitle.setText(R.string.app_name);

		// init goback button
		ImageView ivGoBack = (ImageView)findViewById(R.id.iv_actionbar_goback);
		// The go-back icon is shown only when the activity was started with widget-id extras.
		if(mAppWidgetId > -1){
			ivGoBack.setVisibility(View.VISIBLE);
		}else{
			ivGoBack.setVisibility(View.GONE);
		}
		ivGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** mDataList에 있는 디데이 목록을 preference로 저장.
	 */
	private void saveDDays() {
		// Writes entries to consecutive numbered keys and then the count, for example 3 entries
		// give SUBJECT_0 to _2, DATE_0 to _2 and a count of 3; keys numbered at or above the count
		// are not removed, but loading stops at the count.
		synchronized (DDayListActivity.this) {

            int cnt = 0;
			if(mDataList != null && mDataList.size() > 0){

				// check max
                int startIdx = 0;
				// Keeps only the newest 100: with 105 entries startIdx is 5, so indices 5 to 104
				// are written as keys 0 to 99.
				if(mDataList.size() > Constants.sDDayMax){
					// progressing only max
                    startIdx = (mDataList.size() - Constants.sDDayMax);
				}

				// in max range
                for(int i = startIdx; i < mDataList.size(); i++) {

					DDayItem item = mDataList.get(i);
					// Invalid entries are skipped without leaving a gap, because cnt grows only
					// when a pair is written.
					if (item == null || item.subject == null || item.date == null) {
						// cannot save illegal data
					} else {
						// save to pref
						PrefUtil.setStrValue(mContext, Constants.PREF_DDAY_SUBJECT+"_"+cnt, item.subject);
						PrefUtil.setStrValue(mContext, Constants.PREF_DDAY_DATE+"_"+cnt, item.date);
						cnt++;
					}
				}
			}

			// save max count
			PrefUtil.setIntValue(mContext, Constants.PREF_DDAY_MAX_CNT, cnt);
			// Reset under the same lock as the write, so onPause and onStop do not save again
			// without a new change.
			isModified = false;
		}
	}

	/** preference에 저장된 디데이 목록을 mDataList로 읽어옴.
	 */
	private void loadSavedDDays() {
		// init
		if(mDataList == null){
			mDataList = new ArrayList<DDayItem>();
		}
		// Cleared and refreshed before reading so the ListView never holds a count larger than the
		// list it draws from.
		mDataList.clear();

		if(mListAdapter != null) {
			mListAdapter.refresh();
		}

		// Defaults to 100 when no count was ever saved, so a first run probes 100 keys, finds
		// none, and ends with an empty list; stored counts above 100 are capped.
		int max = PrefUtil.getIntValue(mContext, Constants.PREF_DDAY_MAX_CNT, Constants.sDDayMax);

		if (max >= Constants.sDDayMax) {
			max = Constants.sDDayMax;
		}

		// load from pref
		for(int i = 0 ; i < max ; i++) {
			String subject = PrefUtil.getStrValue(mContext, Constants.PREF_DDAY_SUBJECT+"_"+i, null);
			String date = PrefUtil.getStrValue(mContext, Constants.PREF_DDAY_DATE+"_"+i, null);

			// An index missing either key is skipped, so loaded entries are packed together with
			// no null items.
			if(subject == null || date == null){
				continue;
			}

			DDayItem item = new DDayItem(subject, date);
			mDataList.add(item);
		}

		// refresh
		if(mListAdapter != null) {
			mListAdapter.refresh();
		}

		synchronized (DDayListActivity.this) {
			isModified = false;
		}
	}

	/** adapter of dday list item.
	 */
	private class DDayListAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater = null;
		/**
		 * One holder field is shared by every getView call and reassigned each time from a new or
		 * recycled row.
		 */
		private ViewHolder mHolder = null;

		public DDayListAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return (mDataList == null) ? 0 : mDataList.size();
		}

		public Object getItem(int position) {
			// Returns the reversed data index, boxed as an Integer, rather than a DDayItem; a
			// negative result is clamped to 0.
			int resultPosition = getCount() - position - 1;
			return (resultPosition < 0 )? 0 : resultPosition;
		}

		public long getItemId(int position) {
			// Same mapping as getItem; onItemClick relies on it to turn a row into an index into
			// mDataList.
			long resultPosition = getCount() - position - 1;
			return (resultPosition < 0) ? 0 : resultPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			if (mDataList == null || mDataList.size() < position) {
				return mLayoutInflater.inflate(R.layout.ui_dday_list_item, parent, false);
			}

			// reversing
			int resultPosition = getCount() - position - 1;
			// Reversal puts the newest entry first: with 3 entries row 0 draws index 2.
			resultPosition = (resultPosition >= 0) ? resultPosition : 0;

			DDayItem data = mDataList.get(resultPosition);

			// A row is inflated and its holder built only when no recycled view is offered;
			// otherwise the holder comes back from the view's tag.
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.ui_dday_list_item, parent, false);

				// view holder
				mHolder = new ViewHolder();
				mHolder.subject = (TextView) view.findViewById(R.id.tv_dday_subject);
				mHolder.date = (TextView) view.findViewById(R.id.tv_dday_date);
				mHolder.calcDay = (TextView) view.findViewById(R.id.tv_dday_calcday);
				mHolder.deleteButton = (ImageButton) view.findViewById(R.id.ib_dday_delete);
				view.setTag(mHolder);
			}
			else {
				view = convertView;
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.subject.setText(data.subject);
			mHolder.date.setText(data.date);

			// calc d-day
			int calcDay = 0;
			// calcDay stays 0 when the date is missing or unparsable, which is then displayed as
			// "D - 1".
			if(data.date == null || data.date.isEmpty()){
				// invalid date..
			}else{
				int[] dtArr = DDayUtil.parseDate(data.date);

				if(dtArr == null || dtArr.length < 3){
					// error
				} else{
					// Results above 0 are shown as elapsed days, and 0 or less as a countdown
					// below.
					calcDay = DDayUtil.calcDate(dtArr[0], dtArr[1], dtArr[2]);
				}

			}

			// calc day and color
			String strCalc = null;
			int adjustedTextColor = 0;

			// The color is looked up through ContextCompat on M and later, and through the older
			// Resources.getColor before that.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				adjustedTextColor = ContextCompat.getColor(view.getContext(), R.color.colorDDayPlusRows);
			} else{
				adjustedTextColor = getResources().getColor(R.color.colorDDayPlusRows);
			}

			// calc
			if(calcDay <= 0){
				// adjust for day 0 is always "D - 1"
				calcDay = Math.abs(calcDay - 1);
				// Subtracting 1 before taking the absolute value shifts the count: 0 gives "D - 1"
				// and -3 gives abs(-4), shown as "D - 4".
				strCalc = "D - " + calcDay;

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					adjustedTextColor = ContextCompat.getColor(view.getContext(), R.color.colorDDayMinusRows);
				} else{
					adjustedTextColor = getResources().getColor(R.color.colorDDayMinusRows);
				}
			}
			else{
				// For example 7 is shown as "7 days" in the default color.
				strCalc = calcDay + " days";
			}

			mHolder.calcDay.setText(strCalc);
			mHolder.calcDay.setTextColor(adjustedTextColor);

			// set button listener
			mHolder.deleteButton.setOnClickListener(
					new DeleteButtonClickListener(mHolder.deleteButton, parent, resultPosition));

			// Only the row whose data index equals mSelectedPosition is highlighted; every other
			// row gets a transparent background, so a recycled row loses an old highlight.
			if(mSelectedPosition > -1){
				if(mSelectedPosition == resultPosition) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorListItemSelected));
					} else {
						view.setBackgroundColor(getResources().getColor(R.color.colorListItemSelected));
					}
				}
				else{
					view.setBackgroundColor(0);
				}
			}
			else{
				view.setBackgroundColor(0);
			}

			return view;
		}

		public void refresh() {
			// Every data change goes through here so the ListView calls getCount and getView
			// again.
			notifyDataSetChanged();
		}

		/**
		 * A new listener is attached on every getView, so a recycled button always carries the
		 * data index of the row it currently shows.
		 */
		private class DeleteButtonClickListener implements OnClickListener{
			private ViewGroup viewGroup = null;
			private int position = 0;
			private ImageButton button = null;

			public DeleteButtonClickListener(ImageButton button, ViewGroup viewGroup, int position){
				this.viewGroup = viewGroup;
				this.position = position;
				this.button = button;
			}

			@Override
			public void onClick(View v) {
				// viewGroup is the parent passed to getView, which is the ListView this adapter is
				// attached to.
				ListView lv = (ListView)viewGroup;
				// Sends the button tap through the ListView's item-click listener with the data
				// index as position and the sentinel as id, so deletion is handled in one place.
				lv.performItemClick(button, position, Constants.LIST_ITEM_ID_DELETE_BUTTON);
			}
		}
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		TextView subject;
		TextView date;
		TextView calcDay;
		ImageButton deleteButton;
	}
}
