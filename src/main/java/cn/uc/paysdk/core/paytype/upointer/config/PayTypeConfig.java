package cn.uc.paysdk.core.paytype.upointer.config;

import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.ui.PayOrderSession;

import java.math.BigDecimal;

/**
 * 余额点支付 (UPOINTER_PAY_102) 的配置: 用户余额 (当前订单的 balance, 由 PayLauncher 从支付中心取回)
 * 能否支付某金额、不能时的提示, 以及支付方式名后的余额后缀.
 */
public class PayTypeConfig {

	/** 余额可用 */
	public static final int BALANCE_OK = 0;

	/** 余额不足 */
	public static final int BALANCE_NOT_ENOUGH = 1;

	/** 余额未知 (尚未从支付中心取回) */
	public static final int BALANCE_UNKNOWN = 2;

	/**
	 * @param amount
	 *            要支付的金额
	 * @return 0 余额可用, 1 余额不足, 2 余额未知
	 */
	public static int getBalanceCode(String amount) {
		String balance = getBalance();
		if (TextUtils.isEmpty(balance)) {
			return BALANCE_UNKNOWN;
		}
		return new BigDecimal(balance).compareTo(new BigDecimal(amount)) >= 0 ? BALANCE_OK : BALANCE_NOT_ENOUGH;
	}

	/**
	 * @return 余额不可用时显示的提示, 可用时为空串
	 */
	public static String getBalanceMessage(int balanceCode) {
		switch (balanceCode) {
		case BALANCE_NOT_ENOUGH:
			return "余额不足";
		case BALANCE_UNKNOWN:
			return "暂无法获取余额";
		default:
			return "";
		}
	}

	/**
	 * @return 支付方式名后的余额后缀, 如 "(余额12.00)"; 余额未知时为空串
	 */
	public static String getNameSuffix() {
		String balance = getBalance();
		return TextUtils.isEmpty(balance) ? "" : "(余额" + balance + ")";
	}

	/** 同 getNameSuffix */
	public static String getSuffix() { return getNameSuffix(); }

	private static String getBalance() {
		ChannelInfo order = PayOrderSession.getChannelInfo(CommonVars.SESSION_KEY);
		return order == null ? null : order.getUserBalance();
	}
}
