/*
 * Pays through WeChat: it launches the SDK's WeChat plugin when that is installed, otherwise the
 * WeChat app, then queries the pay centre for the order's state. Failure to start either target
 * gives status 1.
 */
package cn.uc.paysdk.core.handler;

import android.content.Context;

import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.utils.WeixinPluginLoader;

/**
 * 微信支付(WECHAT, NOW_WECHAT_SDK): 订单以Intent交给SDK的微信支付插件(已安装时), 否则交给微信应用;
 * 支付结果向支付中心查询
 */
public class WeChatPayHandler extends PayHandler {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public WeChatPayHandler(Context context, ChannelInfo order) {
		super(context, order);
	}

	@Override
	public void pay(PayCtrl.PayCallback callback) {
		// The plugin check only picks the target; if the plugin is installed but fails to start,
		// the WeChat app is not tried.
		String target = WeixinPluginLoader.isPluginInstalled(context) ? WeixinPluginLoader.getPluginPackageName() : WECHAT_PACKAGE;
		if (startPayApp(target)) {
			queryOutcome(callback);
		} else {
			notifyResult(callback, STATUS_FAILURE, STATUS_FAILURE, "未安装微信");
		}
	}
}
