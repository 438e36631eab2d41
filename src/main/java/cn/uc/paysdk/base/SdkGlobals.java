package cn.uc.paysdk.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备和安装标识 (PP 事件日志用) 与应用 Context.
 * 由 CommonVars 在初始化时写入, context 与 CommonVars.context 是同一个.
 */
public class SdkGlobals {

	/** 应用 Context */
	public static Context context;
	/** 设备序列号 */
	public static String sn = "";
	/** uuid 的组成部分: Android ID、机型、应用包名; 与 sn 一起做摘要得到 uuid */
	public static String uuidPrefix = "";
	public static String uuidInfix = "";
	public static String uuidSuffix = "";

	/**
	 * 保存应用 Context 并读取设备标识.
	 */
	public static void init(Context appContext) {
		context = appContext;
		sn = nonNull(Build.SERIAL);
		uuidPrefix = nonNull(Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		uuidInfix = nonNull(Build.MANUFACTURER) + nonNull(Build.MODEL);
		uuidSuffix = nonNull(appContext.getPackageName());
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
