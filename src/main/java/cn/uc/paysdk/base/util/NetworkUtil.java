/*
 * Reports whether the device has an active network that is connected.
 */
package cn.uc.paysdk.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态.
 */
public class NetworkUtil {

	/**
	 * @return 当前有可用的网络连接时返回 true
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network, as in airplane mode, gives null and so false.
		return info != null && info.isConnected();
	}

	/** isConnected 的别名 */
	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context);
	}
}
