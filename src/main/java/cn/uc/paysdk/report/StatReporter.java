/*
 * Forwards error reports unchanged, so callers and Analytics produce identical stat lines.
 */
package cn.uc.paysdk.report;

import cn.uc.paysdk.stats.Analytics;

/**
 * 错误统计上报, 同 Analytics.recordError.
 */
public class StatReporter {

	public static void report(String category, String code, String gameId) {
		Analytics.recordError(category, code, gameId);
	}
}
