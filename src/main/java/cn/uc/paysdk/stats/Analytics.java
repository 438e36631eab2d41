/*
 * Turns debug traces into Logs.d lines, and turns errors, outcomes, durations and time marks into
 * Logs.stat lines. Each stat payload is a list of key=value pairs joined by "&". Values are
 * concatenated as given, so a null argument appears as the text "null" and nothing is escaped.
 * log, trace, debug, error and recordDuration only forward to record, recordError or recordTime.
 */
package cn.uc.paysdk.stats;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * 统计: 调试轨迹, "init.*"/"pay.*" 错误, DNS 步骤的成败, 耗时. 统计行通过 Logs.stat 写出.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	/**
	 * 调试轨迹.
	 */
	public static void record(String tag, String action, String detail) {
		// The three parts are joined by single spaces, so ("pay", "start", "id=1") logs "pay start
		// id=1".
		Logs.d(TAG, tag + " " + action + " " + detail);
	}

	public static void log(String tag, String action, String detail) {
		record(tag, action, detail);
	}

	public static void trace(String tag, String action, String detail) {
		record(tag, action, detail);
	}

	public static void debug(String tag, String action, String detail) {
		record(tag, action, detail);
	}

	/**
	 * 错误统计.
	 * 
	 * @param category
	 *            类别, 如 "init"
	 * @param code
	 *            错误键, 如 "init.auth_no_network"
	 */
	public static void recordError(String category, String code, String gameId) {
		Logs.stat(TAG, "error", "category=" + category + "&code=" + code + "&gameId=" + gameId);
	}

	public static void error(String category, String code, String gameId) {
		recordError(category, code, gameId);
	}

	public static void recordSuccess(String key, String info, String gameId) {
		// Success and failure both pass the caller's key as the stat's second argument and differ
		// only by rs=Succ or rs=Fail in the payload.
		Logs.stat(TAG, key, "rs=Succ&info=" + info + "&gameId=" + gameId);
	}

	public static void recordFailure(String key, String info, String gameId) {
		Logs.stat(TAG, key, "rs=Fail&info=" + info + "&gameId=" + gameId);
	}

	/**
	 * 耗时统计.
	 * 
	 * @param ms
	 *            毫秒
	 */
	public static void recordTime(String key, long ms, String gameId) {
		Logs.stat(TAG, "time", "key=" + key + "&ms=" + ms + "&gameId=" + gameId);
	}

	public static void recordDuration(String key, long ms, String gameId) {
		recordTime(key, ms, gameId);
	}

	/**
	 * 打点: 记下某一步发生的时刻.
	 */
	public static void mark(String key) {
		// Uses wall-clock milliseconds, so two marks can be subtracted to get the time between two
		// steps.
		Logs.stat(TAG, "mark", "key=" + key + "&time=" + System.currentTimeMillis());
	}
}
