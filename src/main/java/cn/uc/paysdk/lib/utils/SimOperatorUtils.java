package cn.uc.paysdk.lib.utils;

/**
 * 由 IMSI (或 SIM 的 MCC+MNC 运营商代码) 判断运营商.
 */
public class SimOperatorUtils {

	/** 运营商 */
	public enum Operator {
		MOBILE, UNICOM, TELECOM, UNKNOWN
	}

	/** 中国移动的 MCC+MNC */
	private static final String[] MOBILE_CODES = { "46000", "46002", "46004", "46007", "46008", "46013" };

	/** 中国联通的 MCC+MNC */
	private static final String[] UNICOM_CODES = { "46001", "46006", "46009", "46010" };

	/** 中国电信的 MCC+MNC */
	private static final String[] TELECOM_CODES = { "46003", "46005", "46011", "46012" };

	/**
	 * @param imsi
	 *            IMSI，或以 MCC+MNC 开头的运营商代码
	 * @return 运营商；无法识别 (含 null) 时返回 UNKNOWN，不返回 null
	 */
	public static Operator detect(String imsi) {
		if (imsi == null || imsi.length() < 5) {
			return Operator.UNKNOWN;
		}
		String code = imsi.substring(0, 5);
		if (contains(MOBILE_CODES, code)) {
			return Operator.MOBILE;
		}
		if (contains(UNICOM_CODES, code)) {
			return Operator.UNICOM;
		}
		if (contains(TELECOM_CODES, code)) {
			return Operator.TELECOM;
		}
		return Operator.UNKNOWN;
	}

	private static boolean contains(String[] codes, String code) {
		for (String c : codes) {
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}
}
