/*
 * Records one request's duration and outcome in Analytics under the current game id, counting it
 * as a success or a failure, and then logs the same result as a stat event.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.stats.Analytics;

/**
 * 请求耗时和结果的统计
 */
public class PerfMonitor {

	private static final String TAG = "PerfMonitor";

	/**
	 * 记录一次请求
	 * 
	 * @param metric 指标名, 如 "pay.order.proc"
	 * @param response 请求的回复, 网络错误时为null
	 * @param elapsedMs 耗时(毫秒)
	 */
	public static void record(String metric, PayResponse response, long elapsedMs) {
		Analytics.recordDuration(metric, elapsedMs, CommonVars.gameId);
		// Outcome text: a null response gives "network_error", a successful one gives "ok", and
		// any other gives "code=" followed by its error code.
		String info = response == null ? "network_error" : (response.isSuccess() ? "ok" : "code=" + response.getErrCode());
		if (response != null && response.isSuccess()) {
			Analytics.recordSuccess(metric, info, CommonVars.gameId);
		} else {
			Analytics.recordFailure(metric, info, CommonVars.gameId);
		}
		Logs.stat(TAG, metric, "result=" + info + "&time=" + elapsedMs);
	}
}
