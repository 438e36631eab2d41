package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;

/**
 * The bank-card query dialog as the title menu calls it; the same dialog as {@link QueryDialog}.
 */
public enum LoadingDialog {
	INSTANCE;

	/** Same as {@link QueryDialog#show(Context, String)}. */
	public void showDialog(Context context, String message) {
		QueryDialog.INSTANCE.show(context, message);
	}

	/** Same as {@link QueryDialog#dismiss()}. */
	public void dismissDialog() {
		QueryDialog.INSTANCE.dismiss();
	}
}
