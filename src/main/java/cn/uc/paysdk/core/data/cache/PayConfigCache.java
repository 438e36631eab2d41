/*
 * Keeps parsed pay configurations in a shared concurrent map, each one wrapping the list of pay
 * channels read from a pay-centre reply. PayInfo.parse turns the reply's channels array into
 * PayChannel objects one entry at a time.
 */
package cn.uc.paysdk.core.data.cache;

import cn.uc.paysdk.core.request.model.PayChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付配置缓存(按CommonVars.sessionKey), 由PayInfoSync从支付中心同步
 */
public class PayConfigCache {

	/**
	 * ConcurrentHashMap rejects null keys and null values, so an entry needs both a key and a
	 * config.
	 */
	public static final Map<String, PayConfig> configs = new ConcurrentHashMap<String, PayConfig>();

	/**
	 * 一个游戏的支付配置
	 */
	public static class PayConfig {

		private final PayInfo payInfo;

		public PayConfig(PayInfo payInfo) {
			this.payInfo = payInfo;
		}

		public PayInfo getPayInfo() {
			return payInfo;
		}
	}

	/**
	 * 支付信息: 各支付渠道的配置
	 */
	public static class PayInfo {

		private final List<PayChannel<?>> channels;

		public PayInfo(List<PayChannel<?>> channels) {
			this.channels = channels;
		}

		/**
		 * 解析支付中心下发的 {"channels": [{"type", "amounts", "config"}, ...]}
		 */
		public static PayInfo parse(JSONObject data) {
			// data must be non-null; a missing "channels" array gives an empty list, and entries
			// that are not JSON objects are skipped without error.
			List<PayChannel<?>> channels = new ArrayList<PayChannel<?>>();
			JSONArray array = data.optJSONArray("channels");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					channels.add(PayChannel.parse(item));
				}
			}
			return new PayInfo(channels);
		}

		public List<PayChannel<?>> getChannels() {
			return channels;
		}
	}
}
