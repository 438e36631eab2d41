/*
 * Forwards to DrawableBuilder for a pressed/normal selector and for solid or stroked rounded
 * rectangles. Parameters keep the builder's order: fill, then stroke color, then width, then
 * radius.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * 按钮背景：圆角矩形与按下选择器，实现见 DrawableBuilder。
 */
public class StateListDefinition {

	public static Drawable createSelector(Drawable normal, Drawable pressed) {
		return DrawableBuilder.createSelector(normal, pressed);
	}

	public static Drawable createRoundRect(int color, int radius) {
		return DrawableBuilder.createRoundRect(color, radius);
	}

	public static Drawable createStrokedRoundRect(int fill, int stroke, int strokeWidth, int radius) {
		return DrawableBuilder.createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}
}
