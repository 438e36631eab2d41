/*
 * Recolors bitmaps while keeping their shape, and forwards a stroked rounded background to
 * DrawableBuilder.
 */
package cn.uc.paysdk.lib.image.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;

/**
 * 图标着色与标签背景。
 */
public class ImageViewUtils {

	/**
	 * 返回一张按 color 着色的新位图：保留原图形状(透明度)，颜色换成 color。
	 */
	public static Bitmap tintBitmap(Bitmap source, int color) {
		// The result is a new bitmap, so the source stays unchanged.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With an opaque color, SRC_IN keeps each pixel's alpha and replaces its color. An opaque
		// pixel becomes solid color, a half-transparent one becomes color at half alpha, and a
		// transparent one stays transparent.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return output;
	}

	/**
	 * 带描边的圆角矩形，同 DrawableBuilder.createStrokeRoundRect。
	 */
	public static Drawable createRoundRect(int fill, int stroke, int strokeWidth, int radius) {
		return DrawableBuilder.createStrokeRoundRect(fill, stroke, strokeWidth, radius);
	}
}
