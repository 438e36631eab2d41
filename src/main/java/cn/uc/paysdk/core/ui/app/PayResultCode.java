package cn.uc.paysdk.core.ui.app;

/**
 * 支付结果码 (PayCtrl.PayCallback) 转为支付结果页的状态 (PayListener.onResult).
 */
public class PayResultCode {

	/**
	 * 与 PayPageController.toStatus 同一映射: 0 已支付 → 1 成功, 2 待支付中心结果 → 0 支付中,
	 * 3 短信发送失败 → 3, 其他 → 2 失败.
	 * 
	 * @param payCallbackCode
	 *            支付结果码
	 * @return 页面状态
	 */
	public static int convert(int payCallbackCode) {
		return PayPageController.toStatus(payCallbackCode);
	}
}
