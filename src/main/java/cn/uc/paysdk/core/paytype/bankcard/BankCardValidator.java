package cn.uc.paysdk.core.paytype.bankcard;

/**
 * 银行卡号校验与格式化. The number may carry the separators that format inserts; they are
 * ignored. resultShown is true while a BankCardPayView is shown, so BankCardAddView.dismiss
 * closes that page before stepping back.
 */
public class BankCardValidator {
	/** 卡号最少位数. */
	public static final int MIN_DIGITS = 13;
	/** 卡号最多位数 (19 digits format to 23 characters, under the input's cap of 24). */
	public static final int MAX_DIGITS = 19;

	/** 银行支付页是否正在显示. */
	public static volatile boolean resultShown = false;

	/**
	 * 校验卡号: 13 to 19 digits once whitespace is removed, with a valid Luhn check digit. For
	 * example "4111 1111 1111 1111" is valid and "4111 1111 1111 1112" is not.
	 */
	public static boolean isValid(String text) {
		String number = text.replaceAll("\\s", "");
		if (number.length() < MIN_DIGITS || number.length() > MAX_DIGITS || !number.matches("[0-9]+")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/**
	 * 按组格式化卡号: keeps the digits (at most MAX_DIGITS) and joins them in groups of groupSize
	 * with separator, e.g. ("6222021234", 4, " ") gives "6222 0212 34".
	 */
	public static String format(String text, int groupSize, String separator) {
		String digits = text.replaceAll("[^0-9]", "");
		if (digits.length() > MAX_DIGITS) {
			digits = digits.substring(0, MAX_DIGITS);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % groupSize == 0) {
				sb.append(separator);
			}
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}
}
