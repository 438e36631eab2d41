/*
 * Parses a pay-centre reply once, in the constructor, into a code, a message and a data object. An
 * empty body maps to the network code and an unparsable one to the parse code. Callers pass raw
 * bytes to parse or a string to the constructor, then read isSuccess and getData. getPayStatus and
 * getPayStatusMsg derive an order status from data.pay_status.
 */
package cn.uc.paysdk.core.request.response;

import android.text.TextUtils;

import cn.uc.paysdk.core.handler.PayHandler;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心应答: {"code": int, "msg": String, "data": {...}}. code 1 为成功, 其余为错误码;
 * 空应答为网络错误 (-257), 无法解析的应答为 -258.
 */
public class PayResponse {

	private static final String TAG = "PayResponse";

	/** 成功 */
	public static final int CODE_SUCCESS = 1;

	/** 网络错误 (无应答) */
	public static final int CODE_NETWORK_ERROR = -257;

	/** 应答无法解析 */
	public static final int CODE_PARSE_ERROR = -258;

	private int errCode;

	private String errMsg;

	private JSONObject data;

	/**
	 * @param rawJson
	 *            应答内容, 为null或空时为网络错误
	 */
	public PayResponse(String rawJson) {
		if (TextUtils.isEmpty(rawJson)) {
			errCode = CODE_NETWORK_ERROR;
			errMsg = "network occur error,please make sure network is connected.";
			return;
		}
		try {
			JSONObject json = new JSONObject(rawJson);
			// A reply that is valid JSON but has no code field counts as a parse error, not as
			// success.
			errCode = json.optInt("code", CODE_PARSE_ERROR);
			errMsg = json.optString("msg", "");
			data = json.optJSONObject("data");
		} catch (JSONException e) {
			Logs.w(TAG, "bad reply: " + e.getMessage());
			errCode = CODE_PARSE_ERROR;
			errMsg = "Json Object is error.";
		}
	}

	/**
	 * 解析应答内容 (UTF-8).
	 * 
	 * @param body
	 *            应答内容, 可为null
	 */
	public static PayResponse parse(byte[] body) {
		String text = null;
		// An empty byte array or a failed decode leaves text null, which the constructor turns
		// into the network-error code.
		if (body != null && body.length > 0) {
			try {
				text = new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logs.w(TAG, "unsupported encoding: " + e.getMessage());
			}
		}
		return new PayResponse(text);
	}

	public boolean isSuccess() {
		return errCode == CODE_SUCCESS;
	}

	/**
	 * @return 应答码 (1 成功)
	 */
	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * @return 应答的 data 对象, 没有时为null
	 */
	public JSONObject getData() {
		return data;
	}

	/**
	 * @return 订单的支付状态 (data.pay_status): "00" 为 0 已支付, "01" 为 1 失败, 其他为 2 未支付(等待)
	 */
	public int getPayStatus() {
		// With no data, the empty string matches neither code, so the status is pending.
		String payStatus = data == null ? "" : data.optString("pay_status");
		if ("00".equals(payStatus)) {
			return PayHandler.STATUS_SUCCESS;
		}
		return "01".equals(payStatus) ? PayHandler.STATUS_FAILURE : PayHandler.STATUS_PENDING;
	}

	/**
	 * @return 订单支付状态的说明: 2 "等待支付结果", 1 "订单支付失败", 0 应答的 msg
	 */
	public String getPayStatusMsg() {
		int status = getPayStatus();
		// Only the success status returns the server's msg; for example, pay_status "01" gives the
		// fixed failure text whatever msg says.
		return status == PayHandler.STATUS_PENDING ? "等待支付结果" : status == PayHandler.STATUS_FAILURE ? "订单支付失败" : errMsg;
	}

	@Override
	public String toString() {
		return "code=" + errCode + "&msg=" + errMsg + "&data=" + data;
	}
}
