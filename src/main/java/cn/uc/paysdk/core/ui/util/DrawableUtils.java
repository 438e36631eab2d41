/*
 * Loads bundled images by file name from the assets folder under UiThemeConfig.imageBasePath and
 * wraps them as drawables, optionally rounded or scaled. Every loader reads through loadBitmap, so
 * a missing or undecodable file gives null at every level, and callers must handle it. The
 * remaining methods are other names for loadDrawable.
 */
package cn.uc.paysdk.core.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import cn.uc.paysdk.core.ui.widgets.UiThemeConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 按文件名加载 SDK 自带图片(assets 下 UiThemeConfig.imageBasePath 目录)，图片不存在时返回 null。
 */
public class DrawableUtils {
	private static final String TAG = "DrawableUtils";

	/**
	 * 加载图片为位图。
	 *
	 * @param name 文件名，如 "pay_topbar_back.png"
	 * @return 位图，不存在或无法解码时为 null
	 */
	public static Bitmap loadBitmap(Context context, String name) {
		InputStream is = null;
		try {
			is = context.getAssets().open(UiThemeConfig.imageBasePath + name);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Logs.d(TAG, "image not found: " + name);
			return null;
		} finally {
			// Closes the stream whenever it was opened, whether decoding returned a bitmap or
			// null; a failing close is only printed and does not change the result.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap getBitmap(Context context, String name) { return loadBitmap(context, name); }

	/**
	 * 加载图片为 Drawable。
	 *
	 * @param cornerRadius 圆角半径(像素)，0 为不做圆角
	 * @return Drawable，图片不存在时为 null
	 */
	public static Drawable loadDrawable(Context context, String name, int cornerRadius) {
		Bitmap bitmap = loadBitmap(context, name);
		if (bitmap == null) {
			return null;
		}
		// A radius of 0 or less keeps the bitmap as loaded; otherwise the rounded result is
		// returned and the loaded bitmap is recycled.
		if (cornerRadius > 0) {
			Bitmap rounded = DrawableBuilder.roundBitmap(bitmap, cornerRadius);
			bitmap.recycle();
			bitmap = rounded;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getDrawable(Context context, String name, int cornerRadius) { return loadDrawable(context, name, cornerRadius); }

	public static Drawable load(Context context, String name, int cornerRadius) { return loadDrawable(context, name, cornerRadius); }

	public static Drawable loadRoundIcon(Context context, String name, int cornerRadius) { return loadDrawable(context, name, cornerRadius); }

	public static Drawable fromAsset(Context context, String name) { return loadDrawable(context, name, 0); }

	/**
	 * 加载图片并按比例缩放位图：无参数时原样加载；一个参数时宽高同比；两个参数时分别为宽、高的比例。
	 */
	public static Drawable getScaledDrawable(Context context, String name, float... factors) {
		// Without factors this gives the same result as fromAsset.
		if (factors.length == 0) {
			return loadDrawable(context, name, 0);
		}
		Bitmap bitmap = loadBitmap(context, name);
		if (bitmap == null) {
			return null;
		}
		float sx = factors[0];
		// One factor scales both sides; with (2, 0.5) a 100x40 image becomes 200x20. Factors past
		// the second are ignored, and each side is rounded to whole pixels.
		float sy = factors.length > 1 ? factors[1] : sx;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * sx), Math.round(bitmap.getHeight() * sy), true);
		return new BitmapDrawable(context.getResources(), scaled);
	}
}
