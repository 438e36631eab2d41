/*
 * Sizes the UI for the current screen. setupWindow reads the display metrics once into static
 * fields and stores a scale factor. dp and its aliases multiply design pixels by that factor,
 * while dpToPx(Context, float) and its aliases use the system density instead. Until setupWindow
 * runs, the factor is 1 and the size fields are 0, so dp returns its input and getScreenWidth
 * returns 0. The rest of the class formats number strings, sets scaled margins, and maps pay type
 * codes to display names, icon file names and resource keys.
 */
package cn.uc.paysdk.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 窗口尺寸与缩放工具。
 * <p>
 * 界面按 720 像素宽的设计稿编写：dp(int) 及其别名把设计稿像素按当前屏幕缩放；
 * dpToPx(Context, float) 及其别名按系统 density 把 dp 转为像素。
 * setupWindow(Activity) 须在任何界面类加载之前调用一次，静态尺寸在类加载时计算。
 */
public class ActivityWindowHelper {
	private static final String TAG = "ActivityWindowHelper";

	/** 设计稿宽度(像素)，取屏幕短边与之相比作为缩放系数 */
	private static final float DESIGN_WIDTH = 720f;

	/** 设计稿像素到屏幕像素的缩放系数 */
	private static float scaleFactor = 1f;

	/** 屏幕宽度(像素) */
	public static float screenWidth;
	/** 屏幕高度(像素) */
	public static float screenHeight;
	/** 窗口高度(像素)，与 getWindowHeight 同值 */
	public static float windowHeight;
	/** 整页视图自下方滑入时的起始偏移(像素)，即窗口高度 */
	public static float verticalOffset;

	/**
	 * 量取窗口尺寸并确定缩放系数，在创建任何界面之前调用。
	 */
	public static void setupWindow(Activity activity) {
		// widthPixels and heightPixels follow the current rotation, so the cached sizes match the
		// orientation at the time of the call.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		windowHeight = dm.heightPixels;
		// Used as a start offset, a full window height places a page entirely below the visible
		// area before it slides in.
		verticalOffset = windowHeight;
		// The shorter side gives the same factor in portrait and landscape: a 1080x1920 screen
		// gives 1080 / 720 = 1.5, and a 720x1280 screen gives 1.0.
		scaleFactor = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
		Logs.d(TAG, "setupWindow " + dm.widthPixels + "x" + dm.heightPixels + " scale=" + scaleFactor);
	}

	// ---------------- 设计稿像素缩放 ----------------

	/**
	 * 把设计稿像素换算为当前屏幕像素。
	 */
	public static int dp(int designPx) {
		// At factor 1.5, dp(45) is 67.5, which Math.round makes 68; before setupWindow the factor
		// is 1, so values pass through unchanged.
		return Math.round(designPx * scaleFactor);
	}

	public static int dpToPx(int designPx) { return dp(designPx); }

	public static int scale(int designPx) { return dp(designPx); }

	public static int scaleSize(int designPx) { return dp(designPx); }

	public static int scaledSize(int designPx) { return dp(designPx); }

	public static int scalePx(int designPx) { return dp(designPx); }

	public static int toPx(int designPx) { return dp(designPx); }

	public static int scaleWidth(int designPx) { return dp(designPx); }

	public static int scaleHeight(int designPx) { return dp(designPx); }

	// ---------------- density dp 转像素 ----------------

	/**
	 * 按系统 density 把 dp 转为像素。
	 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 45dp at
		// density 2.75 is 123.75, which becomes 124.
		return (int) (dp * getDensity(context) + 0.5f);
	}

	public static int dipToPx(Context context, float dp) { return dpToPx(context, dp); }

	public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }

	public static int dip2px(Context context, float dp) { return dpToPx(context, dp); }

	// ---------------- 窗口参数 ----------------

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The context is ignored; the result is the width cached by setupWindow, truncated to int, and
	 * 0 before setupWindow runs.
	 */
	public static int getScreenWidth(Context context) {
		return (int) screenWidth;
	}

	/**
	 * Same as getScreenWidth, but for the cached window height.
	 */
	public static int getWindowHeight(Context context) {
		return (int) windowHeight;
	}

	// ---------------- View ----------------

	/**
	 * 限制文字最大宽度(以字宽 em 计)。
	 */
	public static void applyMaxWidth(TextView textView, int maxEms) {
		textView.setMaxEms(maxEms);
	}

	/**
	 * 设置已加入父 View 的 View 的外边距，单位为设计稿像素。
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Throws if the view has no layout params or if its params are not MarginLayoutParams;
		// each margin goes through dp first.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
		// Setting the params back makes the view request a new layout with the changed margins.
		view.setLayoutParams(params);
	}

	// ---------------- 格式化 ----------------

	/**
	 * 按 String.format 格式格式化数字串，如 ("1.5", "%.2f") 得 "1.50"。
	 */
	public static String formatNumber(String value, String pattern) {
		// Locale.US keeps the decimal separator a dot on any device locale; a null or non-numeric
		// value makes Double.parseDouble throw instead of returning a string.
		return String.format(Locale.US, pattern, Double.parseDouble(value));
	}

	public static String format(String value, String pattern) { return formatNumber(value, pattern); }

	public static String formatValue(String value, String pattern) { return formatNumber(value, pattern); }

	/**
	 * 保留 decimals 位小数，如 ("37.5", 1) 得 "37.5"。
	 */
	public static String formatNumber(String value, int decimals) {
		// The pattern is built from decimals: ("37.456", 2) uses "%.2f" and gives "37.46".
		return formatNumber(value, "%." + decimals + "f");
	}

	// ---------------- 支付方式 ----------------

	/**
	 * 支付方式编码对应的显示名称(PayType.getName())，未知编码返回空串。
	 */
	public static String getPayTypeName(String payTypeCode) {
		PayType payType = PayType.fromCode(payTypeCode);
		return payType != null ? payType.getName() : "";
	}

	/**
	 * 支付方式编码对应的图标文件名(位于 UiThemeConfig.imageBasePath 下)，未知编码用默认图标。
	 */
	public static String getPayTypeIcon(String payTypeCode) {
		PayType payType = PayType.fromCode(payTypeCode);
		// The null check must come before the switch, because switching on a null enum throws
		// NullPointerException; grouped cases share one icon.
		if (payType == null) {
			return "pay_way_9game_icon.png";
		}
		switch (payType) {
			case OPERATOR_CHINA_MOBILE:
				return "pay_way_mobile_icon.png";
			case OPERATOR_CHINA_UNICOM:
				return "pay_way_unicom_icon.png";
			case OPERATOR_CHINA_TELECOM:
				return "pay_way_telecom_icon.png";
			case SMS_UNIFY:
				return "pay_way_sms_icon.png";
			case ALIPAY_207:
				return "pay_way_alipay_icon.png";
			case ALIPAY_BANK:
			case BANK:
				return "pay_way_band_card_icon.png";
			case WECHAT:
			case NOW_WECHAT_SDK:
			case WECHAT_H5PAY:
				return "pay_way_wechat_icon.png";
			case QQ_H5PAY:
				return "pay_way_qq_icon.png";
			case CARD_301_MOBILE:
			case CARD_302_UNICOM:
			case CARD_303_TELECOM:
			case CARD_PAY_UNIFY:
				return "pay_way_card_icon.png";
			case UPOINTER_PAY_102:
				return "pay_way_upointer_icon.png";
			default:
				return "pay_way_9game_icon.png";
		}
	}

	/**
	 * 运营商代码(SIM 卡的 MCC+MNC，如 "46000")对应的 ResourceLoader 字符串键，该键的值为运营商名称。
	 */
	public static String toResourceKey(String operatorCode) {
		// Plain concatenation with no check: "46000" gives "operator.46000", and null gives
		// "operator.null".
		return "operator." + operatorCode;
	}
}
