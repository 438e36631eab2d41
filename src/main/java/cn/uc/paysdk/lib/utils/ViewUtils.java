package cn.uc.paysdk.lib.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers of the pay panels; backgrounds are set through {@link BackgroundUtils}.
 */
public class ViewUtils {

	/**
	 * Sets the background drawable of a view, see {@link BackgroundUtils#setBackground(View, Drawable)}.
	 */
	public static void setBackground(View view, Drawable drawable) {
		BackgroundUtils.setBackground(view, drawable);
	}

	/** Same as {@link #setBackground(View, Drawable)}. */
	public static void applyDrawable(View view, Drawable drawable) {
		setBackground(view, drawable);
	}
}
