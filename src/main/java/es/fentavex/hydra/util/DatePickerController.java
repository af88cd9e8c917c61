/*
 * Launches DatePickerActivity for a result and sends a confirmed timestamp to native code,
 * together with the bridge pointer from the latest show call. setContext must run before show. The
 * host activity must forward its onActivityResult here, and a cancelled picker produces no native
 * callback.
 */
package es.fentavex.hydra.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class DatePickerController
{
	private static final String TAG = "DatePicker";
	/**
	 * Request code that separates this picker's result from other results forwarded to
	 * onActivityResult.
	 */
	private static final int TIMESTAMP_REQUEST = 1001;
	private static Activity mActivity = null;
	private static long mBridgePtr = 0;

	// JNI method
	private static native void onDatePickerResult(long timestamp, long bridgePtr);

	public static void setContext(Activity activity)
	{
		mActivity = activity;
	}

	public static void onActivityResult(final int requestCode, final int resultCode, Intent data)
	{
		if (requestCode == TIMESTAMP_REQUEST && resultCode == Activity.RESULT_OK)
		{
			long ts = data.getLongExtra(DatePickerActivity.KEY_TIMESTAMP, 0);
			Log.d(TAG, "Retrieved timestamp from DatePicker: " + String.valueOf(ts));
			onDatePickerResult(ts, mBridgePtr);
		}
	}

	public static void show(long activeTimestamp, long bridgePtr)
	{
		mBridgePtr = bridgePtr;
		Intent datePickerIntent = new Intent(mActivity, DatePickerActivity.class);
		datePickerIntent.putExtra(DatePickerActivity.KEY_TIMESTAMP, activeTimestamp);
		mActivity.startActivityForResult(datePickerIntent, TIMESTAMP_REQUEST);
	}
}
