/*
 * Sends each event name to Analytics and logs it with the game, biz and channel IDs from
 * CommonVars; a null or empty name is recorded as "start".
 */
package cn.uc.paysdk.core.track.event;

import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.stats.Analytics;

/**
 * SDK事件统计
 */
public class SdkEventTracker {

	private static final String TAG = "SdkEventTracker";

	/**
	 * 记录一个SDK事件; 空事件名表示开始统计(首次初始化)
	 */
	public static void trackEvent(String event) {
		String name = TextUtils.isEmpty(event) ? "start" : event;
		Analytics.mark(name);
		Logs.event(TAG, name, "gameId=" + CommonVars.gameId + "&bizId=" + CommonVars.bizId + "&channelId=" + CommonVars.channelId);
	}
}
