/*
 * Gives two names to each DrawableBuilder background: every create* method forwards to its
 * short-named twin, which calls the builder. Both names therefore return the same kind of new
 * drawable: a solid or stroked rounded rectangle, or a pressed/normal selector.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * 圆角矩形背景与按下选择器，实现见 DrawableBuilder。
 */
public class DrawableFactory {

	public static Drawable roundRect(int color, int radius) {
		return DrawableBuilder.createRoundRect(color, radius);
	}

	public static Drawable createRoundRect(int color, int radius) { return roundRect(color, radius); }

	public static Drawable strokedRoundRect(int fill, int stroke, int strokeWidth, int radius) {
		return DrawableBuilder.createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}

	public static Drawable createStrokedRoundRect(int fill, int stroke, int strokeWidth, int radius) { return strokedRoundRect(fill, stroke, strokeWidth, radius); }

	public static Drawable pressedSelector(Drawable normal, Drawable pressed) {
		return DrawableBuilder.createSelector(normal, pressed);
	}

	public static Drawable createSelector(Drawable normal, Drawable pressed) { return pressedSelector(normal, pressed); }
}
