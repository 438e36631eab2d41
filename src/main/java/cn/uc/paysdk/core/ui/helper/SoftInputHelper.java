/*
 * Hides the soft keyboard by passing the Activity straight to ViewUtils.hideKeyboard, with no
 * logic of its own.
 */
package cn.uc.paysdk.core.ui.helper;

import android.app.Activity;

import cn.uc.paysdk.core.ui.app.ViewUtils;

/**
 * 软键盘
 */
public class SoftInputHelper {

	/**
	 * 收起软键盘，同 {@link ViewUtils#hideKeyboard(Activity)}。
	 */
	public static void hide(Activity activity) {
		ViewUtils.hideKeyboard(activity);
	}
}
