/*
 * Holds the theme values that the dialog widgets read while building their drawables: the button
 * colours and their pressed variants, a support phone string and image paths. These are mutable
 * statics. loadConfig can override some of them from a properties file under the image path in the
 * app's assets. Widgets built before it runs keep the defaults. A missing file leaves every value
 * unchanged. So do keys that are absent or cannot be parsed.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.content.Context;
import android.graphics.Color;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 皮肤和风格配置文件
 */
public class UiThemeConfig {
	//-----------------------------------------------可配置常量--------------------------------------------------------------------
	/**
	 * 绿色
	 */
	public static int greenColor = 0xff49c595;
	/**
	 * 绿色 按下
	 */
	public static int greenColorPress = 0xff43bb8c;
	/**
	 * 灰白色
	 */
	public static int whiteCornerColor = 0xffd3d3d3;
	/**
	 * 灰白色 按下
	 */
	public static int whiteColorPress = 0xfff9f9f9;
	/**
	 * 橙色
	 */
	public static int yellowColor = 0xfff38331;
	/**
	 * 橙色 按下
	 */
	public static int yellowColorPress = 0xffed7e2d;
	/**
	 * 阴影色
	 */
	public static int dimColor = 0xe6000000;
	/**
	 * 解绑按钮背景色（银行卡列表滑出的解绑按钮，文字为白色）
	 */
	public static int UNBIND_BG_COLOR = 0xfff67b29;
	/**
	 * 客服电话
	 */
	public static String customerServicePhone = "(010)55501234-1000";
	/**
	 * 图片路径前缀
	 */
	public static String imageBasePath = "UCPaySDK/res/images/common/";
	
	/**
	 * 客户logo名称
	 */
	public static String customerLogoPath = "cn.uc.paysdk.logo.png";
	//--------------------------------------------------------------------------------------------------------------------------------------
	private final static String uiConfigPath = imageBasePath + "uiconfig.properties";

	/**
	 * 解析颜色
	 * @param colorStr
	 * @param defaultColor
	 * @return
	 */
	public static int parseColorOrDefault(String colorStr, int defaultColor) {
		// Any exception falls back to the default, both a null string failing on trim() and text
		// that Color.parseColor rejects.
		try {
			return Color.parseColor(colorStr.trim());
		} catch (Exception e) {
			return defaultColor;
		}
	}

	/**
	 * 加载配置文件
	 * @param context
	 */
	public static void loadConfig(Context context) {
		Properties uiConfigProperties = new Properties();
		InputStream is = null;
		try {
			is = context.getAssets().open(uiConfigPath);
			// If opening or loading the file throws, none of the assignments below run, so all
			// values keep their current settings.
			uiConfigProperties.load(is);
			
			// The fallback given to getProperty is the current colour as a decimal integer, which
			// parseColor cannot read. A missing key therefore lands in the catch and keeps the
			// same current value.
			greenColor = parseColorOrDefault(uiConfigProperties.getProperty("GREEN_COLOR", "" + greenColor), greenColor);
			greenColorPress = parseColorOrDefault(uiConfigProperties.getProperty("GREEN_COLOR_PRESS", "" + greenColorPress), greenColorPress);
			// The key must be spelled exactly WHITE_CONER_COLOR in the properties file to take
			// effect.
			whiteCornerColor = parseColorOrDefault(uiConfigProperties.getProperty("WHITE_CONER_COLOR", "" + whiteCornerColor), whiteCornerColor);
			whiteColorPress = parseColorOrDefault(uiConfigProperties.getProperty("WHITE_COLOR_PRESS", "" + whiteColorPress), whiteColorPress);
			yellowColor = parseColorOrDefault(uiConfigProperties.getProperty("YELLOW_COLOR", "" + yellowColor), yellowColor);
			yellowColorPress = parseColorOrDefault(uiConfigProperties.getProperty("YELLOW_COLOR_PRESS", "" + yellowColorPress), yellowColorPress);
			// The phone and logo entries are taken as raw strings with no parsing, so any value
			// present in the file replaces the default.
			customerServicePhone = uiConfigProperties.getProperty("CUSTOMER_SERVICE_PHONE", customerServicePhone);
			customerLogoPath = uiConfigProperties.getProperty("CUSTOMER_LOGO_PATH", customerLogoPath);
		} catch (FileNotFoundException e) {
			//无此配置文件或路径不对
		} catch (IOException e) {
			//流读取失败
		} finally {
			// The stream is closed whether loading succeeded or failed; a failure while closing is
			// only printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
