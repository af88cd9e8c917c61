/*
 * Shows a date and time picker inside a dialog, starting from the seconds timestamp in the
 * launching intent's extra. When the set button is used, it finishes with RESULT_OK and the chosen
 * time in seconds under the same extra key. When the dialog is cancelled, it returns
 * RESULT_CANCELED with no timestamp.
 */
package es.fentavex.hydra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import es.fentavex.hydra.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener
{

	public static final String KEY_TIMESTAMP = "timestamp";

	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog mAlertDialog;
	private View mDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent currentIntent = this.getIntent();
		// A missing extra gives 0, so the pickers open at the epoch in the device's time zone.
		long activeTimestamp = currentIntent.getLongExtra(KEY_TIMESTAMP, 0);

		mDialogView = View.inflate(this, R.layout.date_picker, null);
		mAlertDialog = new AlertDialog.Builder(this).create();
		mDialogView.findViewById(R.id.date_time_set).setOnClickListener(this);
		datePicker = (DatePicker) mDialogView.findViewById(R.id.date_picker);
		timePicker = (TimePicker) mDialogView.findViewById(R.id.time_picker);
		datePicker.setCalendarViewShown(false);

		GregorianCalendar c = new GregorianCalendar();
		// The extra holds seconds while the calendar takes milliseconds, so 90 becomes 90,000.
		c.setTimeInMillis(activeTimestamp * 1000);
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

		mAlertDialog.setView(mDialogView);
		mAlertDialog.setOnCancelListener(this);
		mAlertDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// No seconds are set here, so they are zero. Dividing the milliseconds by 1000 below
		// therefore gives a whole number of seconds for the chosen local time.
		GregorianCalendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());

		mAlertDialog.dismiss();

		Intent resultIntent = new Intent();
		resultIntent.putExtra(KEY_TIMESTAMP, calendar.getTimeInMillis() / 1000L);

		setResult(DatePickerActivity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Intent resultIntent = new Intent();
		setResult(DatePickerActivity.RESULT_CANCELED, resultIntent);
		finish();
	}
}
