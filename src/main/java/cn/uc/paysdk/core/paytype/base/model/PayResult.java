/*
 * Holds one pay-centre result as three strings. parse builds it from JSON text, logs a warning and
 * returns null when the text is not a JSON object, and turns any missing key into an empty string.
 * toString joins the fields as key=value pairs separated by '&'.
 */
package cn.uc.paysdk.core.paytype.base.model;

import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果 (支付中心应答的 data): 结果码 "00" 已支付, "02" 待继续支付 (message 为支付地址或支付数据),
 * "01" 失败; data 为交给支付页面的支付数据.
 */
public class PayResult {

	private static final String TAG = "PayResult";

	private final String code;

	private final String message;

	private final String data;

	public PayResult(String code, String message, String data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	/**
	 * 解析支付结果 {"code", "message", "data"}.
	 * 
	 * @return 支付结果, 无法解析时为null
	 */
	public static PayResult parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// optString means {"code":"00"} parses to code "00" with empty message and data, not
			// null fields.
			return new PayResult(obj.optString("code"), obj.optString("message"), obj.optString("data"));
		} catch (JSONException e) {
			Logs.w(TAG, "bad pay result: " + e.getMessage());
			return null;
		}
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "code=" + code + "&message=" + message + "&data=" + data;
	}
}
