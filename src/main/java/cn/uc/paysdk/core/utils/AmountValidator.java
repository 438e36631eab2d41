/*
 * Checks that an order amount in yuan is plain digits with at most two decimals and is strictly
 * above zero.
 */
package cn.uc.paysdk.core.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 订单金额校验
 */
public class AmountValidator {

	/** 元为单位, 最多两位小数 */
	private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{1,2})?");

	/**
	 * 金额是否为大于0、最多两位小数的数字, 如 "6"、"0.01"、"12.50"
	 */
	public static boolean isValid(String amount) {
		if (amount == null || !AMOUNT.matcher(amount).matches()) {
			return false;
		}
		// The pattern also accepts zero forms such as "0" or "0.00", so this BigDecimal comparison
		// is what rejects them.
		return new BigDecimal(amount).compareTo(BigDecimal.ZERO) > 0;
	}
}
