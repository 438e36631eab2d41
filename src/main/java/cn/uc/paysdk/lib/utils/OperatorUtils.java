package cn.uc.paysdk.lib.utils;

/**
 * 由 IMSI 判断运营商 (SimOperatorUtils.detect 的别名，以 OperatorType 返回).
 */
public class OperatorUtils {

	/** 运营商 */
	public enum OperatorType {
		MOBILE, UNICOM, TELECOM, UNKNOWN
	}

	/**
	 * @return 运营商；无法识别时返回 UNKNOWN，不返回 null
	 */
	public static OperatorType getOperator(String imsi) {
		return OperatorType.valueOf(SimOperatorUtils.detect(imsi).name());
	}
}
