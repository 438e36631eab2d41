package cn.uc.paysdk.core.ui;

import android.content.Context;

/**
 * The web page of the title menu (help page): a PayWebView, closed by its own close button.
 */
public class WebPageView extends PayWebView {

	public WebPageView(Context context, String url) {
		super(context, url);
	}
}
