/*
 * Turns one order into create-order request data: PayRequest.orderData supplies the common fields,
 * then reduce_amount is put on top, replacing any value orderData set under that key.
 */
package cn.uc.paysdk.core.request.order;

import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.request.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单请求的请求数据, 由订单构建 (余额点支付下单用, 由 PaySubmitter 发送).
 */
public class OrderRequest2 {

	private final ChannelInfo order;

	public OrderRequest2(ChannelInfo payOrder) {
		this.order = payOrder;
	}

	/**
	 * @return 订单的请求数据, 含所选的立减优惠 (reduce_id, reduce_amount)
	 */
	public JSONObject toReqData() throws JSONException {
		JSONObject reqData = PayRequest.orderData(order);
		reqData.put("reduce_amount", order.getReduceAmount());
		return reqData;
	}
}
