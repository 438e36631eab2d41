/*
 * Package-manager helpers that use -1 as the "no version" result for both APK files and installed
 * packages. Installation status is derived from that sentinel, and installation opens the system
 * installer on a file URI.
 */
package cn.uc.paysdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.File;

/**
 * 包管理工具：查询包是否安装、已安装包及 APK 文件的版本号，调起系统安装器.
 */
public class PackageUtils {

	private static final String TAG = "PackageUtils";

	/**
	 * 调起系统安装器安装 APK 文件.
	 */
	public static void installApk(Activity activity, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in its own task, separate from the caller's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logs.d(TAG, "install apk: " + apkPath);
		activity.startActivity(intent);
	}

	/**
	 * @return APK 文件的 versionCode；无法解析时返回 -1
	 */
	public static int getApkVersionCode(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		// getPackageArchiveInfo returns null for a missing or unparseable file, reported as -1.
		return info == null ? -1 : info.versionCode;
	}

	/**
	 * @return 已安装包的 versionCode；未安装时返回 -1
	 */
	public static int getInstalledVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * @return 包已安装时返回 true
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// An installed package is any lookup that did not hit the -1 not-found result.
		return getInstalledVersionCode(context, packageName) != -1;
	}
}
