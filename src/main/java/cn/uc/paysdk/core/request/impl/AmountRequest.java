/*
 * Builds the reduce-offer request, and the constructor used fixes its mode: with an order amount
 * it calls the detail service and adds the amount to the Bundle parameters, and without one it
 * calls the rule service with the parameters alone.
 */
package cn.uc.paysdk.core.request.impl;

import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单金额计算请求 (RequestFactory.TYPE_ORDER_AMOUNT): 取立减优惠.
 * 没有订单金额时取游戏的立减规则, 有订单金额时取该订单可用的应用优惠 (参数另含 gameID, scene, buy_detail).
 */
public class AmountRequest extends Request {

	/** 立减规则服务名 */
	public static final String SERVICE_REDUCE_RULE = "cn.uc.paysdk.pay.reduce.rule";

	/** 订单立减优惠服务名 */
	public static final String SERVICE_REDUCE_DETAIL = "cn.uc.paysdk.pay.reduce.detail";

	/**
	 * Only the two-argument constructor sets this, so it decides the mode rather than the amount's
	 * value; an amount of 0.0 still goes to the detail service.
	 */
	private final boolean hasAmount;

	private final double orderAmount;

	public AmountRequest(int type, double orderAmount) {
		super(type);
		this.hasAmount = true;
		this.orderAmount = orderAmount;
	}

	public AmountRequest(int type) {
		super(type);
		this.hasAmount = false;
		this.orderAmount = 0;
	}

	@Override
	public String getService() {
		return hasAmount ? SERVICE_REDUCE_DETAIL : SERVICE_REDUCE_RULE;
	}

	@Override
	protected JSONObject buildReqData() throws JSONException {
		JSONObject reqData = super.buildReqData();
		if (hasAmount) {
			reqData.put(RequestFactory.ORDER_AMOUNT, orderAmount);
		}
		return reqData;
	}
}
