/*
 * Validates Chinese mobile numbers. isPhoneNumber checks the overall shape. matchesOperator
 * resolves an operator key through OperatorTypeResolver and compares the result with the operator
 * whose prefix list contains the number's leading digits. The prefix tables hold three-digit and
 * four-digit entries, and only the four-digit 170x entries share leading digits across lists.
 */
package cn.uc.paysdk.lib.utils;

import cn.uc.paysdk.common.util.OperatorTypeResolver;

/**
 * 手机号校验：是否为完整的手机号，是否属于指定运营商 (按号段).
 */
public class PhoneUtils {

	/** 中国移动号段 */
	private static final String[] MOBILE_PREFIXES = { "134", "135", "136", "137", "138", "139", "147", "148", "150",
			"151", "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198",
			"1703", "1705", "1706" };

	/** 中国联通号段 */
	private static final String[] UNICOM_PREFIXES = { "130", "131", "132", "145", "146", "155", "156", "166", "167",
			"171", "175", "176", "185", "186", "196", "1704", "1707", "1708", "1709" };

	/** 中国电信号段 */
	private static final String[] TELECOM_PREFIXES = { "133", "149", "153", "173", "174", "177", "180", "181", "189",
			"190", "191", "193", "199", "1700", "1701", "1702" };

	/**
	 * @return 11 位、以 1 开头、第二位为 3-9 的手机号时返回 true
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		// matches() must cover the whole string, so "+8613812345678", embedded spaces or a twelfth
		// digit all give false, and so does "12345678901", whose second digit is 2.
		return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
	}

	/**
	 * 手机号是否属于指定运营商.
	 * 
	 * @param operatorKey
	 *            运营商 (名称或 MCC+MNC 代码，见 OperatorTypeResolver)
	 * @param phoneNumber
	 *            手机号
	 * @return 号码完整且号段属于该运营商时返回 true；运营商未知时返回 false
	 */
	public static boolean matchesOperator(String operatorKey, String phoneNumber) {
		if (!isPhoneNumber(phoneNumber)) {
			return false;
		}
		int type = OperatorTypeResolver.resolveType(operatorKey);
		// The UNKNOWN check is needed because an unrecognised key and a number in no prefix list
		// would both be UNKNOWN and otherwise compare equal. For example, a key resolving to
		// UNICOM with "18612345678" gives true through prefix 186. The same key with "16012345678"
		// gives false: that number has a valid shape but is in no list.
		return type != OperatorTypeResolver.UNKNOWN && type == getOperatorType(phoneNumber);
	}

	/** @return 号段所属运营商类型 (OperatorTypeResolver 的取值) */
	private static int getOperatorType(String phoneNumber) {
		// Lists are tried in the order mobile, unicom, telecom, and the first match wins. No list
		// holds a three-digit "170", so "17001234567" falls through to the telecom entry 1700.
		if (startsWithAny(phoneNumber, MOBILE_PREFIXES)) {
			return OperatorTypeResolver.MOBILE;
		}
		if (startsWithAny(phoneNumber, UNICOM_PREFIXES)) {
			return OperatorTypeResolver.UNICOM;
		}
		if (startsWithAny(phoneNumber, TELECOM_PREFIXES)) {
			return OperatorTypeResolver.TELECOM;
		}
		return OperatorTypeResolver.UNKNOWN;
	}

	private static boolean startsWithAny(String phoneNumber, String[] prefixes) {
		for (String prefix : prefixes) {
			if (phoneNumber.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
