package cn.uc.paysdk.core.config;

import cn.uc.paysdk.common.CommonVars;

/**
 * 当前 SDK 配置
 */
public class SdkConfig {

	/**
	 * 当前配置
	 */
	public static SdkConfig current = new SdkConfig();

	/**
	 * 当前支付会话的 key，与 PayOrderSession 存取订单用的 {@link CommonVars#SESSION_KEY} 相同。
	 */
	public String getSessionKey() {
		return CommonVars.SESSION_KEY;
	}
}
