package cn.uc.paysdk.core.request.api;

import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.paytype.base.model.PayResult;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值卡支付接口.
 */
public class CardPayApi {
	private static final String TAG = "CardPayApi";

	/** 充值卡支付服务名. */
	private static final String SERVICE_NAME = "cn.uc.paysdk.pay.card.pay";

	/**
	 * 提交充值卡支付 (blocking): sends the order id, card number, password, face value (whole yuan)
	 * and card type of the order to the pay centre. Returns the pay result carried in the reply
	 * data, or null on a network error or a refusal.
	 */
	public static PayResult pay(ChannelInfo order) {
		Map<String, String> reqData = new HashMap<String, String>();
		reqData.put("order_id", order.getOrderId());
		reqData.put("card_no", order.getCardNo());
		reqData.put("card_pwd", order.getCardPassword());
		reqData.put("amount", order.getCardAmount());
		reqData.put("card_type", order.getCardType());

		PayResponse response = PayRequest.send(SERVICE_NAME, new JSONObject(reqData));
		if (!response.isSuccess() || response.getData() == null) {
			Logs.d(TAG, "card pay refused: " + response.getErrCode() + " " + response.getErrMsg());
			return null;
		}
		return PayResult.parse(response.getData().toString());
	}
}
