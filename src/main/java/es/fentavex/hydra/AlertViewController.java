/*
 * Shows alert dialogs for native code and reports the chosen button back through the native
 * showFinish callback. setContext must run first, on a thread with a looper, because show builds
 * dialogs with the stored activity and posts them to the stored handler. Each open dialog is kept
 * in a map keyed by the caller's pointer. A button press or a cancel removes it from the map, and
 * every map access is synchronized because the posted show and a cancel may run on different
 * threads.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public enum AlertViewController {
	
	/**
	 * The single enum constant acts as the process-wide instance.
	 */
	instance;
	
	private Activity mActivity;
	private Handler mHandler;
	/**
	 * Holds one open dialog per pointer; a second show with the same pointer replaces the earlier
	 * entry in the map.
	 */
	private Map<Long, AlertDialog> mDialogMap = new HashMap<Long, AlertDialog>();
	
	public static void setContext(final Activity pActivity) {
		instance.mHandler = new Handler();
		instance.mActivity = pActivity;
	}
	
	/**
	 * Ties one button to a fixed result: true for the positive button, false for the negative one,
	 * plus the optional text field.
	 */
	class OnClickListener implements DialogInterface.OnClickListener {
		
		private boolean mResult;
		private EditText mInput;
		private long mCppPointer;
		
		public OnClickListener(boolean pResult, EditText pInput, long pCppPointer) {
			this.mResult = pResult;
			this.mInput = pInput;
			this.mCppPointer = pCppPointer;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			synchronized (mDialogMap) {
				// The entry is removed before showFinish, so a later cancel for this pointer finds
				// nothing and does not close the dialog a second time.
				mDialogMap.remove(mCppPointer);
			}
			String mText = "";
			if (mInput != null) {
				mText = mInput.getText().toString();
			}
			showFinish(mResult, mText, mCppPointer);
		}
	}

	/**
	 * Closes a dialog without calling showFinish; an unknown or already finished pointer does
	 * nothing.
	 */
	public void cancel(long pCppPointer) {
		// Makes sure to synchronize the dialog map
		synchronized (mDialogMap) {
			AlertDialog mDialog = mDialogMap.remove(pCppPointer);
			if (mDialog != null) {
				mDialog.cancel();
			}
		}
	}
	
	public void show(final String pTitle, final String pMessage, final String pPositive, final String pNegative, final boolean pTextInput, final int pTheme, final long pCppPointer) {
		final Builder builder = new Builder(mActivity, pTheme);
		builder.setTitle(pTitle);
		builder.setMessage(pMessage);
		EditText input = null;
		if (pTextInput) {
			input = new EditText(mActivity);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setView(input);
		}
		// An empty positive label falls back to "Ok", while an empty negative label leaves out the
		// negative button entirely.
		builder.setPositiveButton((pPositive.equals("")) ? "Ok" : pPositive, new OnClickListener(true, input, pCppPointer));
		if (!pNegative.equals("")) {
			builder.setNegativeButton(pNegative, new OnClickListener(false, input, pCppPointer));
		}
		// The back key does not close the dialog, so it ends only through a button, which tells the
		// game, or through cancel.
		builder.setCancelable(false);
		// The dialog is built here but shown on the handler's thread, and it is only registered in
		// the map once it is visible.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Synchronize the map to avoid threading problems
				synchronized (mDialogMap) {
					final AlertDialog mDialog = builder.show();
					// Taps outside the dialog do not dismiss it either.
					mDialog.setCanceledOnTouchOutside(false);
					mDialogMap.put(pCppPointer, mDialog);
				}
			}
		});
	}
	
	private native void showFinish(boolean pResult, String pMessage, long pCppPointer);
}
