package cn.uc.paysdk.core.request.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付配置中的一个支付渠道: its type ("3" = 充值卡), the amounts it offers and its settings
 * (a CardConfig for type "3", the raw JSON object for the others).
 */
public class PayChannel<T> {
	/** 充值卡渠道类型. */
	public static final String TYPE_CARD = "3";

	private final String type;
	private final List<Double> amounts;
	private final T config;

	public PayChannel(String type, List<Double> amounts, T config) {
		this.type = type;
		this.amounts = amounts;
		this.config = config;
	}

	/**
	 * 解析支付中心下发的渠道: {"type": "3", "amounts": [10, 20, 50], "config": {...}}.
	 */
	public static PayChannel<?> parse(JSONObject json) {
		String type = json.optString("type");
		List<Double> amounts = new ArrayList<Double>();
		JSONArray array = json.optJSONArray("amounts");
		for (int i = 0; array != null && i < array.length(); i++) {
			amounts.add(array.optDouble(i));
		}
		JSONObject config = json.optJSONObject("config");
		if (TYPE_CARD.equals(type) && config != null) {
			return new PayChannel<CardConfig>(type, amounts, new CardConfig(config));
		}
		return new PayChannel<JSONObject>(type, amounts, config);
	}

	public String getType() {
		return type;
	}

	public List<Double> getAmounts() {
		return amounts;
	}

	public T getConfig() {
		return config;
	}
}
