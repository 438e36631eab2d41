/*
 * Sends every pay-centre call as one form POST. post builds the fields and sends them, send turns
 * the reply or a network failure into a PayResponse, and orderData supplies the order fields most
 * services start from. The SMS query, code submission and code resend build on these, and query,
 * requestCode and OrderQuery.query may overwrite the shared static canResend from their answers.
 * PayRequestCallback reads the SMS query's answer. Apart from post, which passes IOException on,
 * the request methods turn JSON and network errors into a failed PayResponse rather than throwing.
 */
package cn.uc.paysdk.core.request;

import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.http.HttpSender;
import cn.uc.paysdk.common.response.ResponseHolder;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.handler.PayHandler;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心请求.
 * <p>
 * 报文: 向 {@link #PAY_URL} 以表单 POST service, version, game_id, req_data (请求数据 JSON);
 * 应答 {"code", "msg", "data"} 由 {@link PayResponse} 解析. 另含短信/验证码支付的请求 (阻塞, 在后台线程调用).
 */
public class PayRequest {

	private static final String TAG = "PayRequest";

	/** 支付中心接口 (与授权接口相同) */
	public static final String PAY_URL = "https://paycenter.example/game/psdk/api.htm";

	/** 接口版本号 */
	public static final String VERSION = "1.0";

	/** 短信支付查询服务名 */
	public static final String SERVICE_SMS_QUERY = "cn.uc.paysdk.pay.sms.query";

	/** 下发验证码服务名 */
	public static final String SERVICE_CODE_SEND = "cn.uc.paysdk.pay.code.send";

	/** 提交验证码并支付服务名 */
	public static final String SERVICE_CODE_PAY = "cn.uc.paysdk.pay.code.pay";

	/** 支付中心的"验证码错误"码, 也是回调给 PayCallback 的结果码 */
	public static final int CODE_WRONG_CODE = 4;

	/** 本次验证已下发的验证码条数 */
	public static int sendCount = 0;

	/** 支付中心是否还允许重发验证码 */
	public static volatile boolean canResend = true;

	/**
	 * 以支付中心报文发送一个服务 (阻塞).
	 * 
	 * @param service
	 *            服务名
	 * @param reqData
	 *            请求数据
	 * @return 应答内容
	 * @throws IOException
	 *             网络错误
	 */
	public static byte[] post(String service, JSONObject reqData) throws IOException {
		// game_id here comes from the global CommonVars.gameId. A body built by orderData
		// therefore also carries the order's own game id inside req_data.
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", service);
		params.put("version", VERSION);
		params.put("game_id", CommonVars.gameId);
		params.put("req_data", reqData.toString());
		Logs.d(TAG, "post " + service + " req_data=" + reqData);
		// Any IOException from sending is passed to the caller; send is the wrapper that absorbs
		// it.
		return new HttpSender(CommonVars.appContext).post(PAY_URL, params, new ResponseHolder());
	}

	/**
	 * 发送一个服务并解析应答; 网络错误时返回网络错误的应答 (code -257), 不返回null.
	 */
	public static PayResponse send(String service, JSONObject reqData) {
		// body stays null when post throws, and PayResponse.parse(null) then gives the
		// network-error response, so callers only check isSuccess.
		byte[] body = null;
		try {
			body = post(service, reqData);
		} catch (IOException e) {
			Logs.w(TAG, service + " network error: " + e);
		}
		PayResponse response = PayResponse.parse(body);
		Logs.d(TAG, service + " -> code=" + response.getErrCode() + ", msg=" + response.getErrMsg());
		return response;
	}

	/**
	 * 订单的请求数据: 游戏、订单号、金额、商品、支付方式、透传信息、通知地址、优惠ID及会话.
	 */
	public static JSONObject orderData(ChannelInfo order) throws JSONException {
		// Callers add their service-specific keys to the returned object. JSONObject.put with a
		// null value removes the key, so order fields that are null are simply absent from
		// req_data.
		JSONObject data = new JSONObject();
		data.put("game_id", order.getGameId());
		data.put("order_id", order.getOrderId());
		data.put("amount", order.getOrderAmount());
		data.put("product_name", order.getProductName());
		data.put("pay_type", order.getPayType());
		data.put("attach_info", order.getAttachInfo());
		data.put("notify_url", order.getNotifyUrl());
		data.put("reduce_id", order.getReduceId());
		data.put("sid", CommonVars.sessionId);
		data.put("user_id", CommonVars.userId);
		return data;
	}

	/**
	 * 查询短信支付通道 (阻塞): 支付中心按手机号给出通道类型 ("SMS" 发计费短信, "YZM" 验证码支付).
	 * 
	 * @param order
	 *            订单
	 * @param phone
	 *            手机号
	 * @return 查询结果
	 */
	public static PayRequestCallback query(ChannelInfo order, String phone) {
		PayResponse response;
		try {
			JSONObject reqData = orderData(order);
			reqData.put("phone", phone);
			reqData.put("operator", CommonVars.operatorName);
			reqData.put("imsi", CommonVars.simImsi);
			response = send(SERVICE_SMS_QUERY, reqData);
		} catch (JSONException e) {
			// A JSON error becomes the network-error response, so the result reports failure and
			// canResend is left alone.
			response = PayResponse.parse(null);
		}
		PayRequestCallback result = new PayRequestCallback(response);
		if (result.isSuccess()) {
			// For example, a successful answer with data {"channel_type":"YZM"} and no resend key
			// sets canResend to false.
			canResend = result.needsHint();
		}
		return result;
	}

	/**
	 * 提交验证码并支付 (阻塞). 回调结果码: 0 已支付, 2 已提交待支付中心结果, 4 验证码错误, 1 失败;
	 * bundle 带 "error_code", "error_msg": 支付中心受理时为订单状态及其说明, 拒绝时为支付中心的码和信息.
	 */
	public static void submitCode(ChannelInfo order, String code, PayCtrl.PayCallback callback) {
		PayResponse response;
		try {
			JSONObject reqData = orderData(order);
			reqData.put("verify_code", code);
			reqData.put("bind_id", order.getBindId());
			reqData.put("account_id", order.getAccountId());
			response = send(SERVICE_CODE_PAY, reqData);
		} catch (JSONException e) {
			response = PayResponse.parse(null);
		}
		int status;
		int errorCode = response.getErrCode();
		String errorMsg = response.getErrMsg();
		// For example, a rejection with code 4 reports status 4 with error_code 4. A rejection
		// with code -257 from a lost connection reports STATUS_FAILURE with error_code -257 and
		// the pay centre's message.
		if (response.isSuccess()) {
			// the order's state, told as the other pay routes tell it (PayHandler.queryOutcome)
			status = errorCode = response.getPayStatus();
			errorMsg = response.getPayStatusMsg();
		} else if (response.getErrCode() == CODE_WRONG_CODE) {
			status = CODE_WRONG_CODE;
		} else {
			status = PayHandler.STATUS_FAILURE;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(PayCtrl.PayCallback.errorCodeKey, errorCode);
		bundle.putString(PayCtrl.PayCallback.errorMsgKey, errorMsg);
		Logs.d(TAG, "submitCode order=" + order.getOrderId() + ", status=" + status);
		// The callback is called directly on the thread that called submitCode, not posted
		// elsewhere.
		callback.onResult(status, bundle);
	}

	/** 同 submitCode */
	public static void payWithSmsCode(ChannelInfo order, String code, PayCtrl.PayCallback callback) { submitCode(order, code, callback); }

	/**
	 * 请支付中心重发验证码 (阻塞), 并按应答更新 canResend.
	 * 
	 * @param orderId
	 *            订单号
	 * @param sessionKey
	 *            订单在 PayOrderSession 中的键
	 */
	public static void requestCode(String orderId, String sessionKey) {
		PayResponse response;
		try {
			JSONObject reqData = new JSONObject();
			reqData.put("order_id", orderId);
			// The order is looked up by sessionKey inside the try, where only JSONException is
			// caught, so sessionKey must name a stored order.
			ChannelInfo order = PayOrderSession.getChannelInfo(sessionKey);
			reqData.put("pay_type", order.getPayType());
			reqData.put("bind_id", order.getBindId());
			response = send(SERVICE_CODE_SEND, reqData);
		} catch (JSONException e) {
			response = PayResponse.parse(null);
		}
		// optBoolean falls back to the current canResend, so a reply without data or without
		// can_resend, including a network error, leaves the flag unchanged.
		if (response.getData() != null) {
			canResend = response.getData().optBoolean("can_resend", canResend);
		}
		Logs.d(TAG, "requestCode order=" + orderId + ", success=" + response.isSuccess() + ", canResend=" + canResend);
	}

	/** 同 requestCode */
	public static void requestSmsCode(String orderNo, String payKey) { requestCode(orderNo, payKey); }

	/**
	 * 验证码格式: 4到8位数字.
	 */
	public static boolean isValidCode(String code) {
		// For example, "1234" and "12345678" pass, while "123", "123456789", "12a4" and null fail.
		return code != null && code.matches("\\d{4,8}");
	}

	/**
	 * 短信支付查询结果: 通道类型、能否重发验证码、错误码和信息, 以及 "SMS" 通道要发送的计费短信.
	 */
	public static class PayRequestCallback {

		private final boolean success;
		private final int errorCode;
		private final String errorMsg;
		private final JSONObject data;

		/**
		 * All fields are read once, here. data may be null when the answer had none, and each
		 * getter below allows for that.
		 */
		public PayRequestCallback(PayResponse response) {
			this.success = response.isSuccess();
			this.errorCode = response.getErrCode();
			this.errorMsg = response.getErrMsg();
			this.data = response.getData();
		}

		public boolean isSuccess() {
			return success;
		}

		/**
		 * @return "SMS", "YZM" 或空
		 */
		public String getChannelType() {
			return data == null ? "" : data.optString("channel_type");
		}

		/**
		 * @return 是否可重发验证码 (显示重发倒计时)
		 */
		public boolean needsHint() {
			return data != null && data.optBoolean("resend", false);
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		/**
		 * @return 应答的 data, 可为null
		 */
		public JSONObject getData() {
			return data;
		}

		/**
		 * 计费短信, 按 号码, 内容, 号码, 内容... 排列 (与 PayProResultView 的 "sms" 列表同格式).
		 */
		public ArrayList<String> getSmsList() {
			// Each object item adds two entries, number then content, so
			// [{"number":"A","content":"B"}] gives ["A","B"]. Items that are not objects are
			// skipped, and a missing array gives an empty list.
			ArrayList<String> list = new ArrayList<String>();
			JSONArray sms = data == null ? null : data.optJSONArray("sms");
			for (int i = 0; sms != null && i < sms.length(); i++) {
				JSONObject item = sms.optJSONObject(i);
				if (item != null) {
					list.add(item.optString("number"));
					list.add(item.optString("content"));
				}
			}
			return list;
		}
	}
}
