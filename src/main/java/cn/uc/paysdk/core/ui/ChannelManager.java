package cn.uc.paysdk.core.ui;

import cn.uc.paysdk.core.control.ChannelInfo;

/**
 * Gives ViewController the order whose channels the cashier shows. It is the order held by
 * PayOrderSession.
 */
public class ChannelManager {

	/**
	 * @return the current order, or null when no pay call has stored one
	 */
	public static ChannelInfo getChannel(Object sessionId) {
		return PayOrderSession.getChannelInfo(sessionId);
	}
}
