/*
 * Looks up the host app's own PackageInfo by its package name with no flags, and returns its
 * versionName or versionCode as a string. Either getter gives an empty string when the lookup
 * fails.
 */
package cn.uc.paysdk.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 宿主应用(游戏)的版本信息.
 */
public class AppInfoUtils {

	/**
	 * @return 宿主应用的 versionName；查不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * @return 宿主应用的 versionCode (字符串)；查不到时返回 ""
	 */
	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/**
	 * Null only on NameNotFoundException; both getters turn that null into "".
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
