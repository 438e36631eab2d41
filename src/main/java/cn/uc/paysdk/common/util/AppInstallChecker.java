/*
 * Delegates to PackageUtils, so "installed" means the version lookup did not return -1.
 */
package cn.uc.paysdk.common.util;

import android.content.Context;

import cn.uc.paysdk.base.util.PackageUtils;

/**
 * 检查应用是否已安装.
 */
public class AppInstallChecker {

	/** PackageUtils.isPackageInstalled 的别名 */
	public static boolean isInstalled(Context context, String packageName) {
		return PackageUtils.isPackageInstalled(context, packageName);
	}
}
