package cn.uc.paysdk.core.report.error;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付错误上报: 把错误码和信息交给游戏的支付监听 (UCCallbackListenersSets 中按游戏ID保存的),
 * 支付失败的明细则上报给支付中心.
 */
public class PayErrorReporter {

	private static final String TAG = "PayErrorReporter";

	/** 支付失败上报服务名 */
	public static final String SERVICE_PAY_FAIL = "cn.uc.paysdk.pay.fail.report";

	/**
	 * 向游戏的支付监听回调错误 (onErrorResponse).
	 * 
	 * @param gameId
	 *            游戏ID; 不是已登记的游戏ID时 (如订单号) 回调当前游戏 CommonVars.gameId 的监听
	 * @param code
	 *            错误码, 如 -3 订单金额格式错误, 3 sid校验不通过, 4 用户取消
	 * @param msg
	 *            错误信息
	 */
	public static void report(String gameId, int code, String msg) {
		SDKCallbackListener listener = UCCallbackListenersSets.getPayListener(gameId);
		if (listener == null) {
			listener = UCCallbackListenersSets.getPayListener(CommonVars.gameId);
		}
		Logs.d(TAG, "report gameId=" + gameId + ", code=" + code + ", msg=" + msg + ", listener=" + (listener != null));
		if (listener != null) {
			listener.onErrorResponse(new SDKError(msg, code));
		}
	}

	/**
	 * 向支付中心上报一次支付失败 (阻塞, 在后台线程调用).
	 * 
	 * @param account
	 *            账号或渠道ID
	 * @param appKey
	 *            应用ID
	 * @param orderId
	 *            订单号
	 * @param detail
	 *            金额或透传信息
	 */
	public static void report(String account, String appKey, String orderId, String detail) {
		try {
			JSONObject reqData = new JSONObject();
			reqData.put("account", account);
			reqData.put("app_key", appKey);
			reqData.put("order_id", orderId);
			reqData.put("detail", detail);
			PayRequest.send(SERVICE_PAY_FAIL, reqData);
		} catch (JSONException e) {
			Logs.w(TAG, "report: " + e.getMessage());
		}
	}

	/** 向支付中心上报一次支付失败 (阻塞, 在后台线程调用): 订单号、支付方式、账号、会话票据 */
	public static void reportWithToken(String orderId, String payType, String account, String token) {
		try {
			JSONObject reqData = new JSONObject();
			reqData.put("account", account);
			reqData.put("order_id", orderId);
			reqData.put("pay_type", payType);
			reqData.put("token", token);
			PayRequest.send(SERVICE_PAY_FAIL, reqData);
		} catch (JSONException e) {
			Logs.w(TAG, "reportWithToken: " + e.getMessage());
		}
	}
}
