/*
 * Builds a three-wheel date and time dialog around one start instant. The constructor labels the
 * date wheel with 365 consecutive days from start and sets the hour and minute wheels to start's
 * time, while the date wheel stays at index 0, start's own day. On the positive button getDateTime
 * maps the wheel values back to milliseconds and hands them to the listener, if one was set by
 * then.
 */
package com.talnetra.renrenxinli.newdatedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.talnetra.renrenxinli.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：日期（从给定时间那天起一年内）、小时、分钟三个滚轮，确定后回调所选时间的毫秒数
 */
public class NewDateTimePickerDialog extends AlertDialog {

	/**
	 * Date wheel index i stands for start plus i days, so indexes run 0 to 364.
	 */
	private static final int DAYS = 365;

	/**
	 * Not changed after the constructor; getDateTime works on a clone, so every confirm counts
	 * days from the same base.
	 */
	private final Calendar start = Calendar.getInstance();
	private NumberPicker datePicker, hourPicker, minutePicker;
	private OnDateTimeSetListener onDateTimeSetListener;

	public NewDateTimePickerDialog(Context context, long date) {
		super(context);
		start.setTimeInMillis(date);
		View view = LayoutInflater.from(context).inflate(R.layout.new_datedialog, null);
		datePicker = (NumberPicker) view.findViewById(R.id.np_date);
		hourPicker = (NumberPicker) view.findViewById(R.id.np_hour);
		minutePicker = (NumberPicker) view.findViewById(R.id.np_minute);

		String[] days = new String[DAYS];
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
		// Cloned so stepping forward leaves start alone; adding to DAY_OF_MONTH rolls over month
		// and year ends, e.g. the last day of a month plus one is the first of the next.
		Calendar day = (Calendar) start.clone();
		for (int i = 0; i < DAYS; i++) {
			days[i] = format.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		datePicker.setMinValue(0);
		datePicker.setMaxValue(DAYS - 1);
		datePicker.setDisplayedValues(days);
		// Without wrapping, scrolling past the last day does not jump back to the first.
		datePicker.setWrapSelectorWheel(false);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(start.get(Calendar.HOUR_OF_DAY));
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(start.get(Calendar.MINUTE));

		setTitle("选择时间");
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onDateTimeSetListener != null) {
					onDateTimeSetListener.onDateTimeSet(NewDateTimePickerDialog.this, getDateTime());
				}
			}
		});
		// With a null listener, cancel only closes the dialog and the date listener is not called.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	/**
	 * 所选时间（毫秒），秒为 0
	 */
	private long getDateTime() {
		Calendar calendar = (Calendar) start.clone();
		// E.g. start at day D 10:30:45, date index 2, hour 8, minute 0 gives day D+2 at
		// 08:00:00.000.
		calendar.add(Calendar.DAY_OF_MONTH, datePicker.getValue());
		calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
		calendar.set(Calendar.MINUTE, minutePicker.getValue());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(AlertDialog dialog, long date);
	}
}
