/*
 * Reads the phone number and SIM operator through TelephonyManager and maps an operator to its
 * carrier pay type through OperatorTypeResolver. getPhoneNumber and getOperatorCode return null or
 * an empty string instead of failing when the Context is null.
 */
package cn.uc.paysdk.core.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.common.util.OperatorTypeResolver;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SIM卡信息: 本机号码和运营商
 */
public class SimInfoProvider {

	private static final String TAG = "SimInfoProvider";

	/**
	 * 本机号码, 未知或没有READ_PHONE_STATE权限时为null
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		if (tm == null) {
			return null;
		}
		try {
			// getLine1Number may still give null or an empty string when the SIM does not store
			// the number.
			return tm.getLine1Number();
		} catch (SecurityException e) {
			Logs.w(TAG, "getPhoneNumber: " + e.getMessage());
			return null;
		}
	}

	/**
	 * SIM卡运营商代码(MCC+MNC, 如 "46000"), 未知时为空串
	 */
	public static String getOperatorCode(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		String code = tm == null ? null : tm.getSimOperator();
		// Never returns null, so getOperatorPayCode can pass the result on without a check.
		return code == null ? "" : code;
	}

	/**
	 * 运营商(代码或名称)对应的话费支付方式, 未知时为null
	 */
	public static PayType getOperatorPayType(String operatorName) {
		// Any type the resolver does not map to the three carriers gives null, which callers treat
		// as no carrier payment.
		switch (OperatorTypeResolver.resolveType(operatorName)) {
			case OperatorTypeResolver.MOBILE:
				return PayType.OPERATOR_CHINA_MOBILE;
			case OperatorTypeResolver.UNICOM:
				return PayType.OPERATOR_CHINA_UNICOM;
			case OperatorTypeResolver.TELECOM:
				return PayType.OPERATOR_CHINA_TELECOM;
			default:
				return null;
		}
	}

	/**
	 * 本机SIM卡运营商的话费支付方式编码(PayType.getCode), 未知时为null
	 */
	public static String getOperatorPayCode(Context context) {
		// Resolves from the SIM's MCC+MNC code, while PayCheckHelper and PayProcessor pass
		// CommonVars.operatorName to getOperatorPayType.
		PayType type = getOperatorPayType(getOperatorCode(context));
		return type == null ? null : type.getCode();
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
