package cn.uc.paysdk.core.ui.helper;

import android.widget.TextView;

/**
 * 跑马灯文字
 */
public class MarqueeHelper {

	/**
	 * 让单行、ellipsize 为 MARQUEE 的文字不停滚动。
	 * 不设置 focusableInTouchMode，否则第一次点击只会取得焦点而不触发点击事件。
	 *
	 * @param textView 单行的 TextView
	 */
	public static void enable(TextView textView) {
		textView.setHorizontallyScrolling(true);
		// -1 = 无限次滚动
		textView.setMarqueeRepeatLimit(-1);
		textView.setSelected(true);
	}
}
