package cn.uc.paysdk.core.ui.util;

import android.content.Context;

import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay types of the uiStyle-1 cashier: which of the offered codes it shows, and the page step made
 * once a pay type is chosen.
 */
public class PayNavigator {
	private static final String TAG = "PayNavigator";

	/**
	 * @return the offered codes the SDK knows (PayType.fromCode), trimmed, in the offered order and
	 *         each once
	 */
	public static String[] getPayTypes(Context context, String[] codes) {
		List<String> shown = new ArrayList<String>();
		for (String code : codes) {
			PayType payType = PayType.fromCode(code);
			if (payType != null && !shown.contains(payType.getCode())) {
				shown.add(payType.getCode());
			}
		}
		return shown.toArray(new String[shown.size()]);
	}

	/** The chosen pay type leads to the given page (1 = the pay page). */
	public static void navigate(Context context, int page, String payType) {
		Logs.event(TAG, "Navigate", "page=" + page + "&payType=" + payType);
		PageNavigator.setPage(page);
	}
}
