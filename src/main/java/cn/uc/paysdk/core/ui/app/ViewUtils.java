/*
 * Static helpers for the payment UI. createDivider builds a grey line view with LinearLayout
 * params, hideKeyboard closes the soft keyboard for an Activity, and the constants hold shared
 * margins, divider sizes and an icon tint; the sizes are computed with dpToPx at class load.
 */
package cn.uc.paysdk.core.ui.app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

public class ViewUtils {

	/**
	 * 分割线
	 * 
	 * @param context
	 *            android.content.Context
	 * @param height
	 *            高度
	 * @param topMargin
	 *            上边距
	 * @param horizMargin
	 *            左右边距
	 * @return View
	 */
	public static View createDivider(Context context, int height,
			int topMargin, int horizMargin) {
		// The params are LinearLayout ones, so the divider expects a LinearLayout parent.
		// horizMargin sets both side margins and, as padding, the left and bottom edges.
		View line = new View(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		line.setBackgroundColor(0xFFDDDDDD);
		param.topMargin = topMargin;
		param.leftMargin = horizMargin;
		param.rightMargin = horizMargin;
		line.setPadding(horizMargin, 0, 0, horizMargin);
		line.setLayoutParams(param);
		return line;
	}

	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			View currentFocus = activity.getCurrentFocus();
			// With no focused view, a new View that is not attached stands in, so there is always
			// a view whose window token can be passed to hideSoftInputFromWindow.
			if (currentFocus == null) {
				currentFocus = new View(activity);
			}
			InputMethodManager manager = ((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/** 最左侧，没有边距 */
	public static final int MARGIN_NONE = 0;
	/** 第一级与左边的边距 */
	public static final int MARGIN_ONE = 1;
	/** 第二级与左边的边距 */
	public static final int MARGIN_TWO = 2;
	
	/** 分割线与上下左右的边距 */
	public static final int DIVIDER_MARGIN = ActivityWindowHelper.dpToPx(4);
	/** 分割线的padding */
	public static final int DIVIDER_PADDING = ActivityWindowHelper.dpToPx(8);

	/** 选中标记图标的着色，与选中行文字同色 */
	public static final int ICON_TINT = UiConstants.CardStyles.ACCENT_COLOR;

}
