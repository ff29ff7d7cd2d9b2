/*
 * Shows a date picker under a formatted title so the user can confirm or cancel a date.
 * selectedTime starts as the constructor's timestamp and is rewritten by onDateChanged on every
 * picker change. ConfirmClickListener reads it through isValidDate and passes it to the callback.
 * onCreate has to run before updateDisplay, because onCreate looks up the picker and title views.
 * mustBeFuture decides whether a valid date must come after today or before it.
 */
package com.dornebex.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.utils.Logger;

import java.util.Calendar;

@SuppressLint("ParserError")
public class DatePickDialog extends Dialog implements DatePicker.OnDateChangedListener {
	private final String tag = this.getClass().getSimpleName();
	DateSelectedCallback callback;
	private DatePicker datePicker;
	private TextView titleView;
	private Button cancelButton, setButton;
	/**
	 * Epoch milliseconds; package-visible so the confirm listener can pass it to the callback.
	 */
	long selectedTime;
	boolean mustBeFuture = false;
	private View.OnClickListener cancelListener = new CancelClickListener(this);
	private View.OnClickListener confirmListener = new ConfirmClickListener(this);

	@TargetApi(8)
	public DatePickDialog(Context context, long curTime) {
		super(context);
		selectedTime = curTime;
	}

	@TargetApi(8)
	public DatePickDialog(Context context, long curTime, boolean mustBeFuture) {
		super(context);
		selectedTime = curTime;
		this.mustBeFuture = mustBeFuture;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_dialog);
		datePicker = (DatePicker) findViewById(R.id.datePicker1);
		titleView = (TextView) findViewById(R.id.dateTitle);
		setButton = (Button) findViewById(R.id.buttonSet);
		setButton.setOnClickListener(confirmListener);
		cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(cancelListener);
		updateDisplay();
	}

	private void updateDisplay() {
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTimeInMillis(selectedTime);
		// %td gives a two-digit day, so the fifth becomes 05, followed by the full month name, a
		// comma and the four-digit year.
		String date = String.format("%td %tB,%tY", selectedDate, selectedDate, selectedDate);
		titleView.setText(date);

		// Calendar.MONTH is zero-based, matching the picker's monthOfYear. Re-initialising the
		// picker also registers this dialog again as its change listener.
		datePicker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate
				.get(Calendar.DATE), this);

	}

	public void setCallback(DateSelectedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar d = Calendar.getInstance();
		// Only year, month and day are replaced, so the time of day keeps the current clock value.
		// isValidDate compares day starts, so that value does not affect validation.
		d.set(year, monthOfYear, dayOfMonth);
		selectedTime = d.getTimeInMillis();
		// Refreshes the title and re-initialises the picker with the date it already shows.
		updateDisplay();
	}

	/**
	 * Compares whole days, so today itself fails in both modes. With mustBeFuture a strictly later
	 * day is required, otherwise a strictly earlier one. Any exception is logged and the date
	 * counts as valid.
	 */
	final boolean isValidDate() {
		try {
			final long today = toDayStart(System.currentTimeMillis());
			final long dateSelected = toDayStart(selectedTime);

			return (mustBeFuture ? dateSelected > today : dateSelected < today);

		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError(tag, "" + ex.getMessage());
			return true;
		}
	}

	/**
	 * Truncates a timestamp to midnight in the default time zone by zeroing hour, minute, second
	 * and millisecond.
	 */
	private long toDayStart(long time) {
		Calendar chosenDate = Calendar.getInstance();
		chosenDate.setTimeInMillis(time);
		chosenDate.set(Calendar.HOUR_OF_DAY, 0);
		chosenDate.set(Calendar.MINUTE, 0);
		chosenDate.set(Calendar.SECOND, 0);
		chosenDate.set(Calendar.MILLISECOND, 0);
		return chosenDate.getTimeInMillis();
	}
}
