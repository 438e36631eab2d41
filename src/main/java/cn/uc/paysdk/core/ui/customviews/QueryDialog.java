package cn.uc.paysdk.core.ui.customviews;

import android.app.ProgressDialog;
import android.content.Context;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * Modal "please wait" dialog shown while bank cards are queried or unbound. One dialog for the
 * whole SDK: showing it again replaces the one on screen.
 */
public enum QueryDialog {
	INSTANCE;

	private static final String TAG = "QueryDialog";

	private ProgressDialog dialog;

	/**
	 * Shows the dialog with the message; it cannot be cancelled by the user and stays until
	 * {@link #dismiss()}.
	 *
	 * @param context an Activity context (a dialog needs a window token)
	 * @param message the text shown
	 */
	public void show(Context context, String message) {
		dismiss();
		Logs.d(TAG, "show " + message);
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * Closes the dialog if it is showing. Must run on the UI thread.
	 */
	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
