/*
 * Singleton that reloads the UI theme config from the stored application Context each time refresh
 * is called.
 */
package cn.uc.paysdk.core.resource;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.ui.widgets.UiThemeConfig;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 刷新界面资源: 从assets重新读取界面主题配置(颜色、客服电话、logo)
 */
public class ResourceRefresher {

	private static final String TAG = "ResourceRefresher";

	private static final ResourceRefresher INSTANCE = new ResourceRefresher();

	private ResourceRefresher() {
	}

	public static ResourceRefresher getInstance() {
		return INSTANCE;
	}

	public void refresh() {
		// Until a context has been stored in CommonVars, refresh does nothing and the current
		// theme config is kept.
		if (CommonVars.appContext == null) {
			return;
		}
		UiThemeConfig.loadConfig(CommonVars.appContext);
		Logs.d(TAG, "ui config refreshed");
	}
}
