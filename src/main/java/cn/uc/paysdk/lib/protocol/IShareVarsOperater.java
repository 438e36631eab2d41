/*
 * Static getters that hand out values held in CommonVars fields, plus a few values read live from
 * the app context: the host's version code, and the device ID and SIM serial from the telephony
 * service. Every live read goes through getGlobalContext. Until CommonVars.appContext is set, each
 * of these live reads returns an empty string rather than null. The telephony reads also turn a
 * SecurityException, such as a missing permission, into an empty string after logging a warning.
 */
package cn.uc.paysdk.lib.protocol;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.AppInfoUtils;

/**
 * 共享变量的只读访问器: 各 getter 读取 CommonVars 中保存的值.
 */
public class IShareVarsOperater {

	private static final String TAG = "IShareVarsOperater";

	public static String getGAME_ID() {
		return CommonVars.gameId;
	}

	public static String getGAME_BIZ_ID() {
		return CommonVars.bizId;
	}

	public static String getSESSION_ID() {
		return CommonVars.sessionId;
	}

	public static String getSERVICE_TICKET() {
		return CommonVars.serviceTicket;
	}

	public static String getUSER_ID() {
		return CommonVars.userId;
	}

	/** 用户的账号ID, 即支付参数 user_id */
	public static String getUCID() {
		// Reads the same field as getUSER_ID, so the two getters always agree.
		return CommonVars.userId;
	}

	public static String getCHANNEL_ID() {
		return CommonVars.channelId;
	}

	public static String getSIM_OPERATOR() {
		return CommonVars.operatorName;
	}

	public static String getPHONE_NUMBER() {
		return CommonVars.phoneNumber;
	}

	public static String getPHONE_IMSI() {
		return CommonVars.simImsi;
	}

	/** 支付 SDK 版本 */
	public static String getSDK_VERSION() {
		return CommonVars.VERSION;
	}

	/** 游戏接入的 SDK 版本, 即本 SDK 的版本 */
	public static String getGAME_SDK_VER() {
		// Returns the same constant as getSDK_VERSION.
		return CommonVars.VERSION;
	}

	/** 授权请求签名用的私钥 */
	public static String getPRIVATE_KEY() {
		return CommonVars.privateKey;
	}

	public static Context getGlobalContext() {
		return CommonVars.appContext;
	}

	/**
	 * @return 游戏 (宿主应用) 的 versionCode, 取不到时为 ""
	 */
	public static String getAPP_VERSION_CODE() {
		Context ctx = getGlobalContext();
		return ctx == null ? "" : AppInfoUtils.getVersionCode(ctx);
	}

	/**
	 * @return 设备 IMEI, 没有权限或取不到时为 ""
	 */
	public static String getEQUIPMENT_IMEI() {
		TelephonyManager tm = getTelephonyManager();
		try {
			// A null device ID is mapped to "" by nonNull, so callers never get null from this
			// method.
			return tm == null ? "" : nonNull(tm.getDeviceId());
		} catch (SecurityException e) {
			Logs.w(TAG, "imei: " + e.getMessage());
			return "";
		}
	}

	/**
	 * @return SIM 卡 ICCID, 没有权限或取不到时为 ""
	 */
	public static String getSIM_ICCID() {
		TelephonyManager tm = getTelephonyManager();
		try {
			// Same pattern as the IMEI read: a null serial becomes "", and a SecurityException is
			// logged and answered with "".
			return tm == null ? "" : nonNull(tm.getSimSerialNumber());
		} catch (SecurityException e) {
			Logs.w(TAG, "iccid: " + e.getMessage());
			return "";
		}
	}

	/**
	 * Null when no context is stored; both telephony getters treat that null as "no value" and
	 * return "".
	 */
	private static TelephonyManager getTelephonyManager() {
		Context ctx = getGlobalContext();
		return ctx == null ? null : (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
