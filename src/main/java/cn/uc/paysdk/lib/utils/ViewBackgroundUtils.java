package cn.uc.paysdk.lib.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets view backgrounds; the same job as {@link BackgroundUtils}.
 */
public class ViewBackgroundUtils {

	/**
	 * Sets the background drawable of a view, see {@link BackgroundUtils#setBackground(View, Drawable)}.
	 */
	public static void setBackground(View view, Drawable drawable) {
		BackgroundUtils.setBackground(view, drawable);
	}
}
