/*
 * Forwards popup-background requests to DrawableBuilder: rounded, stroked and per-corner
 * rectangles and a pressed selector, each a new drawable.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * 弹窗背景：圆角矩形、四角各自半径的矩形与按下选择器，实现见 DrawableBuilder。
 */
public class StateListDrawableBuilder {

	public static Drawable createRoundDrawable(int color, int radius) {
		return DrawableBuilder.createRoundRect(color, radius);
	}

	public static Drawable createPressedSelector(Drawable normal, Drawable pressed) {
		return DrawableBuilder.createSelector(normal, pressed);
	}

	/**
	 * @param radii 8 个值，自左上角起顺时针，每角一对
	 */
	public static Drawable createCornerDrawable(int color, float[] radii) {
		// radii must hold 8 values, one pair per corner. For example, {r,r,r,r,0,0,0,0} rounds
		// only the top two corners.
		return DrawableBuilder.createCornerRect(color, radii);
	}

	public static Drawable createStrokeDrawable(int fill, int stroke, int strokeWidth, int radius) {
		return DrawableBuilder.createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}
}
