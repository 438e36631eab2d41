/*
 * Two forwarding names for DrawableBuilder's solid and stroked rounded rectangles. Each call
 * returns a new drawable built there.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * 纯色与描边的圆角矩形，实现见 DrawableBuilder。
 */
public class ShapeDrawables {

	public static Drawable createSolidDrawable(int color, int radius) {
		return DrawableBuilder.createRoundRect(color, radius);
	}

	public static Drawable createButtonDrawable(int fill, int stroke, int strokeWidth, int radius) {
		return DrawableBuilder.createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}
}
