package cn.uc.paysdk.core.paytype.bankcard.network;

import android.os.Bundle;

import cn.uc.paysdk.core.request.Request;

/**
 * 会话请求 (RequestFactory.TYPE_SESSION / TYPE_SESSION_ALT): the params (process_type, sid,
 * gameID, ...) go to the pay centre as req_data. The request keeps its type code (getType), so
 * a caller can tell the two codes apart.
 */
public class NetworkRequest extends Request {

	/** 会话服务名. */
	public static final String SERVICE_NAME = "cn.uc.paysdk.pay.session";

	public NetworkRequest(int requestType, Bundle params) {
		super(requestType, params);
	}

	@Override
	public String getService() {
		return SERVICE_NAME;
	}
}
