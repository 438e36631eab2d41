/*
 * Maps an operator name to 1, 2, 3 or 0, trying SimOperatorUtils.detect first and then
 * case-insensitive substring matching.
 */
package cn.uc.paysdk.common.util;

import cn.uc.paysdk.lib.utils.SimOperatorUtils;

/**
 * 将运营商名称映射为运营商类型：1 中国移动，2 中国联通，3 中国电信，0 未知.
 * 名称可以是 MCC+MNC 代码 (如 "46000")、英文名或缩写 (如 "CMCC"、"China Unicom") 或中文名 (如 "中国电信").
 */
public class OperatorTypeResolver {

	public static final int UNKNOWN = 0;
	public static final int MOBILE = 1;
	public static final int UNICOM = 2;
	public static final int TELECOM = 3;

	public static int resolveType(String operatorName) {
		if (operatorName == null) {
			return UNKNOWN;
		}
		// Names that detect maps to one of the three types return at once; any other result falls
		// through to keyword matching.
		switch (SimOperatorUtils.detect(operatorName.trim())) {
		case MOBILE:
			return MOBILE;
		case UNICOM:
			return UNICOM;
		case TELECOM:
			return TELECOM;
		default:
			break;
		}
		// Keywords are checked in the order mobile, unicom, telecom, so the first group found
		// wins; e.g. "China Unicom" becomes "china unicom" and matches "unicom", giving 2.
		String name = operatorName.trim().toLowerCase();
		if (name.contains("mobile") || name.contains("cmcc") || name.contains("移动")) {
			return MOBILE;
		}
		if (name.contains("unicom") || name.contains("cucc") || name.contains("联通")) {
			return UNICOM;
		}
		if (name.contains("telecom") || name.contains("ctcc") || name.contains("电信")) {
			return TELECOM;
		}
		return UNKNOWN;
	}
}
