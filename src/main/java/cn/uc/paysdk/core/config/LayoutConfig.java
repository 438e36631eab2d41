package cn.uc.paysdk.core.config;

/**
 * 界面布局开关
 */
public class LayoutConfig {

	/**
	 * 为 true 时短信支付按钮上方多留 dp(10) 的间距；默认不留。
	 */
	public static boolean extraTopMargin = false;
}
