package cn.uc.paysdk.core.paytype.bankcard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.handler.PayHandler;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.core.ui.PayListener;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.customviews.HeaderBar;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 银行支付页 (and the H5 pay pages, titled by their pay type): a full-size layer with a header bar (its back icon goes through the Activity's back
 * handling) and a WebView that shows the bank's pay page. The page is either a URL (http/https)
 * or the HTML that the pay centre returned as bank data. While it is shown,
 * BankCardValidator.resultShown is true. Showing it tells the game the order waits for the pay
 * centre (pending); closing it also removes the cashier's "processing" tip.
 */
public class BankCardPayView extends FrameLayout {
	private static final String TAG = "BankCardPayView";

	/** 发起本次支付的加载/结果界面, hidden when this page closes. */
	private PayListener payListener;

	public BankCardPayView(Context context, String payUri, PayListener payListener) {
		super(context);
		this.payListener = payListener;
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.WHITE);
		// consume clicks so they don't reach the views underneath
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		PayType type = PayType.fromCode(PayOrderSession.getChannelInfo(null).getPayType());
		HeaderBar bar = new HeaderBar(context, (type == PayType.QQ_H5PAY || type == PayType.WECHAT_H5PAY ? type.getName() : "银行卡") + "支付");
		bar.setIconText("pay_topbar_back.png", null);
		addView(bar);

		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// keep the bank's pages (and their redirects) inside this view
		webView.setWebViewClient(new WebViewClient());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
		lp.topMargin = HeaderBar.BAR_HEIGHT;
		addView(webView, lp);

		if (payUri.startsWith("http://") || payUri.startsWith("https://")) {
			webView.loadUrl(payUri);
		} else {
			webView.loadDataWithBaseURL(null, payUri, "text/html", "UTF-8", null);
		}
		BankCardValidator.resultShown = true;
		Logs.d(TAG, "bank pay page shown");
		// The order is on the bank's (or H5) page: the game hears it is waiting for the pay centre.
		UCCallbackListenersSets.callbackPayResult(CommonVars.gameId, PayHandler.STATUS_PENDING, null);
	}

	/**
	 * 关闭支付页: removes this page, hides the caller's loading view underneath it, and writes the
	 * flag to PayCtrl.payInProgress (true keeps the bank-card layers below it open for the back
	 * key).
	 */
	public void close(boolean inProgress) {
		ViewGroup parent = (ViewGroup) getParent();
		setVisibility(View.GONE);
		if (parent != null) {
			parent.removeView(this);
		}
		if (payListener != null) {
			((View) payListener).setVisibility(View.GONE);
		}
		BankCardValidator.resultShown = false;
		PayCtrl.payInProgress = inProgress;
		PayPageController.hideTips(getContext());
	}

	public void dismiss(boolean inProgress) { close(inProgress); }
}
