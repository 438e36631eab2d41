/*
 * Short-named forwards to DrawableBuilder, used for example for RefreshableView's channel buttons.
 * It offers solid and stroked rounded rectangles and a selector that shows pressed only while
 * touched.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * 圆角矩形背景与按下选择器，实现见 DrawableBuilder。
 */
public class ShapeFactory {

	public static Drawable solidRect(int color, int radius) {
		return DrawableBuilder.createRoundRect(color, radius);
	}

	public static Drawable strokeRect(int fill, int stroke, int strokeWidth, int radius) {
		return DrawableBuilder.createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}

	public static Drawable stateList(Drawable normal, Drawable pressed) {
		return DrawableBuilder.createSelector(normal, pressed);
	}
}
