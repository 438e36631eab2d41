package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.request.order.OrderRequest2;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向支付中心下单 (余额点支付).
 */
public class PaySubmitter {

	private static final String TAG = "PaySubmitter";

	/** 下单服务名 */
	public static final String SERVICE_NAME = "cn.uc.paysdk.pay.order.create";

	/**
	 * 下单 (阻塞, 在后台线程调用). 应答的 data 为支付结果 (PayResult: code, message, data).
	 * 
	 * @param channelNo
	 *            支付渠道号
	 * @param orderId
	 *            订单号
	 * @param request
	 *            订单的请求数据
	 * @return 应答, 不为null (网络错误时 code -257, data 为null)
	 */
	public static PayResponse submit(String channelNo, String orderId, OrderRequest2 request) {
		try {
			JSONObject reqData = request.toReqData();
			reqData.put("channel_no", channelNo);
			reqData.put("order_id", orderId);
			return PayRequest.send(SERVICE_NAME, reqData);
		} catch (JSONException e) {
			Logs.w(TAG, "submit: " + e.getMessage());
			return PayResponse.parse(null);
		}
	}
}
