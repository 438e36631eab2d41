/*
 * Sends the inherited Bundle parameters unchanged; no constructor takes a Bundle, so they can only
 * be given later through setParams.
 */
package cn.uc.paysdk.core.request.impl;

import cn.uc.paysdk.core.request.Request;

/**
 * 默认请求 (RequestFactory.TYPE_DEFAULT): 把参数原样发给支付中心的默认服务.
 */
public class DefaultRequest extends Request {

	/** 默认服务名 */
	public static final String SERVICE_NAME = "cn.uc.paysdk.pay.default";

	public DefaultRequest(int type) {
		super(type);
	}

	@Override
	public String getService() {
		return SERVICE_NAME;
	}
}
