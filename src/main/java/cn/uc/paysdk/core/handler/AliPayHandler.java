/*
 * Pays an order through the Alipay app: it launches the app with the order extras, then asks the
 * pay centre for the order's state right away. If the app cannot be started the caller gets status
 * 1.
 */
package cn.uc.paysdk.core.handler;

import android.content.Context;

import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;

/**
 * 支付宝支付(ALIPAY_207, ALIPAY_BANK): 订单以Intent交给支付宝应用, 支付结果向支付中心查询
 */
public class AliPayHandler extends PayHandler {

	public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	public AliPayHandler(Context context, ChannelInfo order) {
		super(context, order);
	}

	@Override
	public void pay(PayCtrl.PayCallback callback) {
		if (startPayApp(ALIPAY_PACKAGE)) {
			queryOutcome(callback);
		} else {
			notifyResult(callback, STATUS_FAILURE, STATUS_FAILURE, "未安装支付宝");
		}
	}
}
