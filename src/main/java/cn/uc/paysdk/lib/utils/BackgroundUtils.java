package cn.uc.paysdk.lib.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Sets view backgrounds on every API level.
 */
public class BackgroundUtils {

	/**
	 * Sets the background drawable of a view: setBackground from API 16, setBackgroundDrawable
	 * before it.
	 *
	 * @param view     the view
	 * @param drawable the background, null clears it
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
