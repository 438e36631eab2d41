/*
 * STAND-IN: the carriers' SMS-billing SDKs are outside services and are not rebuilt here.
 * This registry only records which operator SDK code was registered, with its options, and
 * checks what each one needs to start. The billing SMS itself is sent by OperatorPayHandler
 * through SmsManager, and the outcome comes from the pay centre.
 */
package cn.uc.paysdk.core.operator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * 运营商短信计费SDK的注册表(替身). 代码: 1、2 中国移动(1 需 app_id/app_key), 4 中国联通, 0 中国电信.
 */
public class OperatorSdkRegistry {

	private static final String TAG = "OperatorSdkRegistry";

	private static OperatorSdkRegistry instance;

	private OperatorSdk operatorSdk;

	private OperatorSdkRegistry() {
	}

	public static synchronized OperatorSdkRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new OperatorSdkRegistry();
		}
		return instance;
	}

	/**
	 * 登记运营商SDK
	 */
	public synchronized void register(int operatorCode, Bundle options) {
		operatorSdk = new OperatorSdk(operatorCode);
		Logs.d(TAG, "register operator sdk code=" + operatorCode);
	}

	/**
	 * 最近登记的运营商SDK
	 */
	public synchronized OperatorSdk getOperatorSdk() {
		if (operatorSdk == null) {
			throw new IllegalStateException("no operator sdk registered");
		}
		return operatorSdk;
	}

	/**
	 * 一个运营商SDK(替身)
	 */
	public static class OperatorSdk {

		private final int code;

		OperatorSdk(int code) {
			this.code = code;
		}

		/**
		 * 初始化; 代码1缺少 app_id/app_key 时抛出 IllegalArgumentException
		 */
		public void init(Activity activity, Bundle options) {
			if (code == 1 && (TextUtils.isEmpty(options.getString("app_id")) || TextUtils.isEmpty(options.getString("app_key")))) {
				throw new IllegalArgumentException("operator sdk 1 needs app_id and app_key");
			}
			Logs.d(TAG, "operator sdk code=" + code + " initialized");
		}
	}
}
