/*
 * Process-wide singleton whose init stores the application Context in CommonVars once; every later
 * call returns at once.
 */
package cn.uc.paysdk.core.request.startup;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 进程级的启动准备: 在初始化参数校验之前保存应用Context, 每个进程一次
 */
public class SdkBootstrapper {

	private static final String TAG = "SdkBootstrapper";

	private static final SdkBootstrapper INSTANCE = new SdkBootstrapper();

	private boolean started = false;

	private SdkBootstrapper() {
	}

	public static SdkBootstrapper getInstance() {
		return INSTANCE;
	}

	/**
	 * 保存应用Context(CommonVars.appContext/context, SdkGlobals)
	 */
	public synchronized void init(Context appContext) {
		// A null context leaves started false, so a later call with a non-null context still
		// stores it.
		if (started || appContext == null) {
			return;
		}
		CommonVars.setContext(appContext);
		started = true;
		Logs.d(TAG, "bootstrap package=" + appContext.getPackageName());
	}
}
