package cn.uc.paysdk.core.ui;

import cn.uc.paysdk.core.control.ChannelInfo;

/**
 * The current pay order, set by PayCtrl before the SDK screen opens. Screens read it under the
 * key they know (session key, pay key, game id, a Context...); there is one current order, so
 * every key gives it.
 */
public class PayOrderSession {

	private static volatile ChannelInfo order;

	public static void setOrder(ChannelInfo channelInfo) {
		order = channelInfo;
	}

	/**
	 * @param key any key the caller names the order by; it does not change the result
	 * @return the current order, or null before the first pay call
	 */
	public static ChannelInfo getChannelInfo(Object key) {
		return order;
	}

	public static ChannelInfo forKey(Object key) { return getChannelInfo(key); }

	public static ChannelInfo getOrderInfo(Object key) { return getChannelInfo(key); }

	public static ChannelInfo getInstance(Object key) { return getChannelInfo(key); }

	public static ChannelInfo get(Object key) { return getChannelInfo(key); }

	public static ChannelInfo lookup(Object key) { return getChannelInfo(key); }
}
