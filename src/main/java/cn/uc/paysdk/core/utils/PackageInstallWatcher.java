/*
 * Listens for package added and replaced broadcasts once the system installer has been started.
 * When the package that WeixinPluginLoader names as its plugin arrives, it rechecks the plugin
 * status and unregisters itself. The context field doubles as the registration flag, so startWatch
 * and stopWatch can each be called more than once without effect.
 */
package cn.uc.paysdk.core.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * 调起系统安装器后监听包安装广播；微信支付插件装好后刷新插件状态并停止监听.
 */
public class PackageInstallWatcher {

	private static final String TAG = "PackageInstallWatcher";

	/**
	 * Application context the receiver was registered on. It is non-null exactly while the
	 * receiver is registered.
	 */
	private Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Package broadcasts carry a "package:<name>" data URI, so the scheme-specific part is
			// the package name.
			String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
			Logs.d(TAG, "package added: " + packageName);
			if (packageName != null && packageName.equals(WeixinPluginLoader.getPluginPackageName())) {
				WeixinPluginLoader.checkPluginStatus(ctx);
				stopWatch();
			}
		}
	};

	/**
	 * 开始监听 (已在监听时不重复注册).
	 */
	public void startWatch(Activity activity) {
		if (context != null) {
			return;
		}
		context = activity.getApplicationContext();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package data URI, and a filter without this data scheme
		// matches none of them.
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 停止监听.
	 */
	public void stopWatch() {
		if (context != null) {
			// The guard keeps a second stopWatch from unregistering a receiver that is no longer
			// registered, which Android rejects with an exception.
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
