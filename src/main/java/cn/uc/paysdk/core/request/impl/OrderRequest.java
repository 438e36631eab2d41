/*
 * Sends the Bundle given at construction to the order-detail service; the stored type code never
 * changes which service is called.
 */
package cn.uc.paysdk.core.request.impl;

import android.os.Bundle;

import cn.uc.paysdk.core.request.Request;

/**
 * 查询订单详情请求 (RequestFactory.TYPE_DETAIL).
 */
public class OrderRequest extends Request {

	/** 订单详情服务名 */
	public static final String SERVICE_NAME = "cn.uc.paysdk.pay.order.detail";

	public OrderRequest(int type, Bundle params) {
		super(type, params);
	}

	@Override
	public String getService() {
		return SERVICE_NAME;
	}
}
