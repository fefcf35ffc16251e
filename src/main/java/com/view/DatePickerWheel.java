/*
 * Three wheels let the user pick a year, a month and a day, with years running from a century
 * before the current year up to the current year. Wheel positions hold the chosen date:
 * getDateString and setDate translate between them and dates. onChanged rebuilds the day wheel
 * whenever the year or month wheel moves, so the day range fits that month. initialize has to run
 * first, since it inflates the layout, fills the year and month wheels and builds the first day
 * wheel.
 */
package com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cinema.activity.R;
import com.utils.DateUtils;
import com.widget.controls.WheelView.NumericWheelAdapter;
import com.widget.controls.WheelView.OnWheelChangedListener;
import com.widget.controls.WheelView.WheelView;

import java.util.Calendar;
import java.util.Date;

import com.utils.StringUtil;

/**
 * 日期滚轮
 * 
 */
public class DatePickerWheel extends LinearLayout implements
		OnWheelChangedListener {

	/**
	 * nowYear anchors the year wheel: item 0 is nowYear - 100 and item 100 is nowYear.
	 */
	private int nowYear;
	private int nowMonth;
	private int nowDay;
	private Context context;
	private Date currentDate;
	/**
	 * Unit labels come from the date string-array resource. Entries 0, 1 and 2 go to the year,
	 * month and day wheels, so the array needs at least three entries.
	 */
	private String[] dataTypeArray;
	private AttributeSet attrs;
	private WheelView wheelViewYear;
	private WheelView wheelViewMonth;
	private WheelView wheelViewDay;

	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;

	public DatePickerWheel(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public DatePickerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		initialize();
	}

	public DatePickerWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		initialize();
	}

	private void initialize() {
		LayoutInflater.from(context).inflate(R.layout.view_date_picker_wheel,
				this);
		dataTypeArray = context.getResources().getStringArray(R.array.date);

		// 获得视图
		wheelViewYear = (WheelView) findViewById(R.id.date_picker_year);
		wheelViewMonth = (WheelView) findViewById(R.id.date_picker_month);
		wheelViewDay = (WheelView) findViewById(R.id.date_picker_day);

		// 设置当期日期
		currentDate = new Date();
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(currentDate);
		nowYear = currentCalendar.get(Calendar.YEAR);
		nowMonth = currentCalendar.get(Calendar.MONTH);
		nowDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

		// 设置时间更改监听器
		yearAdapter = new DateNumericAdapter(context, nowYear - 100, nowYear,
				nowYear);
		yearAdapter.setTextType(dataTypeArray[0]);
		wheelViewYear.setViewAdapter(yearAdapter);
		wheelViewYear.addChangingListener(this);

		monthAdapter = new DateNumericAdapter(context, 1, 12, nowMonth);
		monthAdapter.setTextType(dataTypeArray[1]);
		wheelViewMonth.setViewAdapter(monthAdapter);
		wheelViewMonth.addChangingListener(this);

		wheelViewDay.addChangingListener(this);

		// update
		updateDays();
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// The first of the chosen month, so that today's day cannot roll it over.
		calendar.set(nowYear - 100 + wheelViewYear.getCurrentItem(),
				wheelViewMonth.getCurrentItem(), 1);
		// getActualMaximum gives the length of the chosen month, for example 29 for February in a
		// leap year and 28 otherwise.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(context, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setTextType(dataTypeArray[2]);
		wheelViewDay.setViewAdapter(dayAdapter);
		// Keeps the chosen day if the new month has it, otherwise moves to the last day. Day item
		// 30 (the 31st) becomes item 27 (the 28th) when switching to a 28-day February.
		int curDay = Math.min(maxDays, wheelViewDay.getCurrentItem() + 1);
		nowDay = curDay;
		wheelViewDay.setCurrentItem(curDay - 1, true);
	}

	/**
	 * 获取格式为year-month-day的日期字符串
	 */
	public String getDateString() {
		// The month wheel is zero-based like Calendar.MONTH, hence the + 1. Year item 70, month
		// item 0 and day item 4 give the year 30 before nowYear, then -1-5, with no zero padding.
		return String.format("%s-%s-%s", nowYear - 100 + wheelViewYear.getCurrentItem(),
				wheelViewMonth.getCurrentItem() + 1, wheelViewDay.getCurrentItem() + 1);
	}

	public void setDate(String date) {
		if (StringUtil.isNullOrEmpty(date))
			return;
		Date d = DateUtils.stringToDate(date, "yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Inverse of the year mapping: a year 30 before nowYear gives item 70, and a year outside
		// the 100-year span gives an index below 0 or above 100.
		wheelViewYear.setCurrentItem(100 - (nowYear - year));
		wheelViewMonth.setCurrentItem(month);
		wheelViewDay.setCurrentItem(day - 1);
	}

	private class DateNumericAdapter extends NumericWheelAdapter {

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			return super.getItemText(index);
		}
	}

	private int currentYear;
	private int currentMonth;
	private int currentDay;

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are told apart by their layout ids. Only year and month changes rebuild the day
		// wheel, since only they change the month's length.
		switch (wheel.getId()) {
		case R.id.date_picker_year:
			currentYear = nowYear - 100 + newValue;
			updateDays();
			break;
		case R.id.date_picker_month:
			currentMonth = newValue + 1;
			updateDays();
			break;
		case R.id.date_picker_day:
			currentDay = newValue + 1;
			break;

		default:
			break;
		}
	}
}
