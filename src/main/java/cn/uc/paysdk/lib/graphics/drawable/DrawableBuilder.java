/*
 * Builds backgrounds in code: solid, stroked and per-corner rounded rectangles with
 * GradientDrawable, and a pressed/normal selector with StateListDrawable. It also draws a rounded
 * copy of a bitmap. Each call creates a new object, so changing one result does not alter another.
 * The stroked variant starts from the solid rounded rectangle and adds a stroke, and createShape
 * is a second name for it.
 */
package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 用代码生成的背景：圆角矩形、描边圆角矩形、按下/常态选择器、圆角位图。
 * DrawableFactory、ShapeDrawables、ShapeFactory、StateListDefinition、StateListDrawableBuilder
 * 与 ImageViewUtils 的同类方法都由此实现。
 */
public class DrawableBuilder {

	/**
	 * 纯色圆角矩形。
	 *
	 * @param color  填充色(ARGB)
	 * @param radius 圆角半径(像素)，0 为直角
	 */
	public static Drawable createRoundRect(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * 带描边的圆角矩形。
	 *
	 * @param fill        填充色
	 * @param stroke      描边色
	 * @param strokeWidth 描边宽度(像素)
	 * @param radius      圆角半径(像素)
	 */
	public static Drawable createStrokeRoundRect(int fill, int stroke, int strokeWidth, int radius) {
		// The cast holds because createRoundRect always returns a GradientDrawable.
		GradientDrawable drawable = (GradientDrawable) createRoundRect(fill, radius);
		// setStroke takes the width first and the color second, the reverse of this method's
		// parameter order.
		drawable.setStroke(strokeWidth, stroke);
		return drawable;
	}

	public static Drawable createShape(int fill, int stroke, int strokeWidth, int radius) {
		return createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}

	/**
	 * 四角各自半径的纯色矩形。
	 *
	 * @param radii 8 个值，自左上角起顺时针，每角一对(x, y)
	 */
	public static Drawable createCornerRect(int color, float[] radii) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		// For example, {12,12,12,12,0,0,0,0} rounds only the top-left and top-right corners.
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/**
	 * 按下时显示 pressed，其余状态显示 normal。
	 */
	public static Drawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		// A StateListDrawable shows the first state set that matches. The empty set matches every
		// state, so it must be added last or pressed would never show.
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}

	/**
	 * 返回一张圆角的新位图，原位图不变(调用方可随后回收它)。
	 *
	 * @param radius 圆角半径(像素)，0 为直角
	 */
	public static Bitmap roundBitmap(Bitmap source, int radius) {
		// ARGB_8888 gives the copy an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The rectangle matches the source size, so the shader never clamps. A radius of 0 yields
		// a plain copy.
		canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		return output;
	}
}
