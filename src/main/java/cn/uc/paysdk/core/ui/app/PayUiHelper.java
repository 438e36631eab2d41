/*
 * Renames two tip calls: showMessage forwards its arguments to showTip and dismissMessage forwards
 * to hideTips, and everything else is inherited.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;

/**
 * PayPageController under the names AppPayTypeListView2 uses.
 */
public class PayUiHelper extends PayPageController {

	public static void showMessage(Context context, String msg, boolean persistent) { showTip(context, msg, persistent); }

	public static void dismissMessage(Context context) { hideTips(context); }
}
