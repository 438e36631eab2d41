package cn.uc.paysdk.lib.logger;

import android.util.Log;

/**
 * SDK 日志: 调试日志 (d/w/e, 可带 6000 段错误码)、操作轨迹 (trace) 和 "k=v&k=v" 形式的业务事件 (event).
 */
public class Logs {

	/** 所有日志行的 tag 前缀 */
	private static final String PREFIX = "PaySDK.";

	private static final String TRACE_TAG = PREFIX + "trace";

	private static final String EVENT_TAG = PREFIX + "event";

	private static final String PP_TAG = PREFIX + "pp";

	public static void d(String tag, String msg) {
		Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void w(String tag, int code, String msg) {
		Log.w(PREFIX + tag, "code=" + code + " " + msg);
	}

	/**
	 * 错误日志.
	 * 
	 * @param code
	 *            错误码 (6000 段)
	 * @param extra
	 *            附加信息, 一般为游戏ID或订单号
	 */
	public static void e(String tag, int code, String msg, String extra) {
		Log.e(PREFIX + tag, "code=" + code + " " + msg + " extra=" + extra);
	}

	/**
	 * 操作轨迹 (点击、页面流转等).
	 */
	public static void trace(String msg) {
		Log.i(TRACE_TAG, String.valueOf(msg));
	}

	/**
	 * 业务事件.
	 * 
	 * @param params
	 *            "k=v&k=v" 形式的参数
	 */
	public static void event(String tag, String action, String params) {
		Log.i(EVENT_TAG, "tag=" + tag + "&action=" + action + "&" + params);
	}

	public static void stat(String tag, String action, String params) {
		event(tag, action, params);
	}

	public static void a(String tag, String action, String params) {
		event(tag, action, params);
	}

	/**
	 * 带结果的业务事件, 结果写为 rs=Succ 或 rs=Fail.
	 */
	public static void eventResult(String tag, String action, boolean ok, String gameId) {
		event(tag, action, "rs=" + (ok ? "Succ" : "Fail") + "&gameId=" + gameId);
	}

	/**
	 * PP 业务的事件 (只在业务ID为 "PP" 时调用).
	 */
	public static void aPP(String page, String eventId, String params, String extra) {
		Log.i(PP_TAG, "page=" + page + "&event=" + eventId + "&" + params + (extra == null || extra.length() == 0 ? "" : "&" + extra));
	}
}
