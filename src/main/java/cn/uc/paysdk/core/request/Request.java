package cn.uc.paysdk.core.request;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按类型码构建的支付中心请求 (见 RequestFactory), 由 RequestManager 在后台发送.
 * 请求参数放在 Bundle 中, 发送时每个键原样写入 req_data.
 */
public abstract class Request extends PayRequest {

	/** 请求类型 (RequestFactory.TYPE_*) */
	private final int type;

	/** 请求参数, 可为null */
	private Bundle params;

	public Request(int type) {
		this(type, null);
	}

	public Request(int type, Bundle params) {
		this.type = type;
		this.params = params;
	}

	public int getType() {
		return type;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	/**
	 * @return 支付中心服务名 (cn.uc.paysdk.pay.*)
	 */
	public abstract String getService();

	/**
	 * 请求数据: 参数 Bundle 的每个键值.
	 */
	protected JSONObject buildReqData() throws JSONException {
		JSONObject reqData = new JSONObject();
		if (params != null) {
			for (String key : params.keySet()) {
				reqData.put(key, params.get(key));
			}
		}
		return reqData;
	}

	/**
	 * 发送请求 (阻塞, 在后台线程调用).
	 * 
	 * @return 应答内容
	 * @throws IOException
	 *             网络错误
	 * @throws JSONException
	 *             参数无法写成 JSON
	 */
	public byte[] execute() throws IOException, JSONException {
		return post(getService(), buildReqData());
	}
}
