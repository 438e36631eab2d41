package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付确认: 银行卡订单凭确认号, QQ/微信H5支付凭支付方式编码, 向支付中心取要显示的支付页面.
 */
public class ConfirmQuery {

	private static final String TAG = "ConfirmQuery";

	/** 支付确认服务名 */
	public static final String SERVICE_NAME = "cn.uc.paysdk.pay.confirm";

	/**
	 * 确认 (阻塞, 在后台线程调用).
	 * 
	 * @param order
	 *            订单
	 * @param confirmNo
	 *            确认号, 或H5支付的支付方式编码
	 * @return 确认结果, 不为null
	 */
	public static ConfirmQueryResult query(ChannelInfo order, String confirmNo) {
		PayResponse response;
		if (PayType.fromCode(confirmNo) != null) {
			order.setPayType(confirmNo); // an H5 payment: the order is paid with that pay type
		}
		try {
			JSONObject reqData = PayRequest.orderData(order);
			reqData.put("confirm_no", confirmNo);
			response = PayRequest.send(SERVICE_NAME, reqData);
		} catch (JSONException e) {
			Logs.w(TAG, "query: " + e.getMessage());
			response = PayResponse.parse(null);
		}
		return new ConfirmQueryResult(response);
	}

	/**
	 * 支付确认结果 (应答的 data).
	 */
	public static class ConfirmQueryResult {

		private final boolean success;

		private final String bankData;

		ConfirmQueryResult(PayResponse response) {
			this.success = response.isSuccess();
			this.bankData = response.getData() == null ? "" : response.getData().optString("bank_data");
		}

		public boolean isSuccess() {
			return success;
		}

		/**
		 * @return 要显示的支付页面 (地址或页面内容)
		 */
		public String getBankData() {
			return bankData;
		}
	}
}
