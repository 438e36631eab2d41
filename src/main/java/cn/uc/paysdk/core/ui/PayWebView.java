package cn.uc.paysdk.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.app.UiConstants;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 网页界面: a full-page web view put over the SDK container (promo notice link, help page, H5 pay
 * page). Its close button, or setShowing(false), takes it away. Links that are not web pages go to
 * the app that handles them.
 */
public class PayWebView extends FrameLayout {
	private static final String TAG = "PayWebView";

	private WebView webView;

	public PayWebView(Context context, String url) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.WHITE);
		// Taps stay on this page and do not reach the views below.
		setClickable(true);

		int barHeight = ActivityWindowHelper.dpToPx(context, 45);
		TextView closeButton = new TextView(context);
		closeButton.setText("关闭");
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setTextColor(UiConstants.TEXT_DARK);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiConstants.TEXT_SIZE_LARGE);
		int padding = ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE);
		closeButton.setPadding(padding, 0, padding, 0);
		addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight, Gravity.TOP | Gravity.RIGHT));
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setShowing(false);
			}
		});

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (link.startsWith("http")) {
					return false;
				}
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (ActivityNotFoundException e) {
					Logs.w(TAG, "no app for link " + link);
				}
				return true;
			}
		});
		FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webParams.topMargin = barHeight;
		addView(webView, webParams);
		webView.loadUrl(url);
		Logs.d(TAG, "load " + url);
	}

	/** Shows or hides the page; hidden, it stops loading and leaves its container. */
	public void setShowing(boolean showing) {
		setVisibility(showing ? View.VISIBLE : View.GONE);
		if (!showing) {
			webView.stopLoading();
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				parent.removeView(this);
			}
		}
	}
}
