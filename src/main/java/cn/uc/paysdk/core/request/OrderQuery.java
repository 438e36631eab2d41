/*
 * Sends a bank-card order query to the pay centre and wraps the answer in OrderQueryResult, whose
 * getters each read one key of the response data with an empty-string or false default. The
 * request is PayRequest.orderData plus the account, bank, bind and card fields. A JSON error while
 * building it falls back to the failed response of PayResponse.parse(null), so query never returns
 * null. The shared static PayRequest.canResend may be overwritten here, so the order of queries
 * matters to whoever reads it next.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡订单查询: 以订单的银行、绑卡或卡号向支付中心提交, 得到下一步 (确认号、支付地址、短信验证码、银行信息).
 */
public class OrderQuery {

	private static final String TAG = "OrderQuery";

	/** 银行卡订单查询服务名 */
	public static final String SERVICE_NAME = "cn.uc.paysdk.pay.bankcard.order";

	/**
	 * 查询 (阻塞, 在后台线程调用). 要验证码时 PayRequest.canResend 随应答的 resend 设定.
	 * 
	 * @param order
	 *            订单
	 * @return 查询结果, 不为null
	 */
	public static OrderQueryResult query(ChannelInfo order) {
		PayResponse response;
		try {
			JSONObject reqData = PayRequest.orderData(order);
			reqData.put("account_id", order.getAccountId());
			reqData.put("bank_code", order.getBankCode());
			reqData.put("bank_type", order.getBankType());
			reqData.put("bind_id", order.getBindId());
			reqData.put("card_type", order.getCardType());
			reqData.put("card_number", order.getCardNumber());
			response = PayRequest.send(SERVICE_NAME, reqData);
		} catch (JSONException e) {
			Logs.w(TAG, "query: " + e.getMessage());
			// This is the same network-error response that send produces when no reply body
			// arrives, so isSuccess is false.
			response = PayResponse.parse(null);
		}
		OrderQueryResult result = new OrderQueryResult(response);
		// Only a successful answer whose verify_type equals "YZM" in any letter case touches
		// canResend. A direct-pay answer or a failure leaves the previous value in place.
		if (result.isSuccess() && "YZM".equalsIgnoreCase(result.getVerifyType())) {
			PayRequest.canResend = result.isResend();
		}
		return result;
	}

	/**
	 * 银行卡订单查询结果 (应答的 data).
	 */
	public static class OrderQueryResult {

		private final boolean success;

		private final JSONObject data;

		OrderQueryResult(PayResponse response) {
			this.success = response.isSuccess();
			// A response without data gets an empty object, so every getter below returns its
			// default ("" or false) instead of throwing.
			this.data = response.getData() == null ? new JSONObject() : response.getData();
		}

		public boolean isSuccess() {
			return success;
		}

		/**
		 * @return "" 需确认 (见 getConfirmNo), "NONE" 直接支付 (见 getPayUrl)
		 */
		public String getFlag() {
			return data.optString("flag");
		}

		public String getConfirmNo() {
			return data.optString("confirm_no");
		}

		public String getPayUrl() {
			return data.optString("pay_url");
		}

		/**
		 * @return "YZM" 需短信验证码, "NONE" 或空 直接支付 (见 getPayInfo)
		 */
		public String getVerifyType() {
			return data.optString("verify_type");
		}

		/**
		 * @return 能否重发验证码
		 */
		public boolean isResend() {
			return data.optBoolean("resend", false);
		}

		public String getPayInfo() {
			return data.optString("pay_info");
		}

		/**
		 * @return 卡号对应的银行信息 (银行页面), 不识别的卡为空
		 */
		public String getBankInfo() {
			return data.optString("bank_info");
		}
	}
}
