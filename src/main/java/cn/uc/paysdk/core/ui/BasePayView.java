package cn.uc.paysdk.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.ui.app.LoadingView;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.global.GlobalVars;

/**
 * Base of the uiStyle-1 pay pages. It holds the current order and the loading/result view of the
 * page, shows that view over a container, hands a pay link on and reports the result code to it
 * and, once per payment (per loading view), to the game's pay listener. The hand-off and the result
 * may come from worker threads, so both post to the UI thread.
 */
public abstract class BasePayView extends FrameLayout {
	private static final String TAG = "BasePayView";


	/** Loading-then-result view of the payment in progress; each page creates it before paying. */
	protected LoadingView loadingView;

	/** The loading view whose payment the game has been told about. */
	private LoadingView reportedFor;

	/** The current order (PayOrderSession), under the three names the pages use. */
	protected ChannelInfo payOrder;
	protected ChannelInfo payRequest;
	protected ChannelInfo session;

	public BasePayView(Context context) {
		super(context);
		payOrder = PayOrderSession.getChannelInfo(null);
		payRequest = payOrder;
		session = payOrder;
	}

	/** Attaches loadingView to container (once) and shows it on top. */
	public void showIn(Context context, ViewGroup container) {
		if (loadingView == null || container == null) {
			return;
		}
		if (loadingView.getParent() == null) {
			container.addView(loadingView);
		}
		loadingView.setVisibility(View.VISIBLE);
		container.bringChildToFront(loadingView);
	}

	public void showLoadingView(Context context, ViewGroup container) { showIn(context, container); }

	public void showLoading(Context context, ViewGroup container) { showIn(context, container); }

	/**
	 * Hands the pay link (or pay data) of an order on: the loading view shows progress, an http
	 * link opens in a web page over the container (in the browser when external), and any other
	 * link with a scheme goes to the app that handles it. Plain data only leaves the progress shown
	 * while the pay centre settles the order.
	 */
	public void payWithType(final String payLink, final String id, final boolean external) {
		Logs.d(TAG, "payWithType id=" + id);
		GlobalVars.MainThreadHandler.post(new Runnable() {
			public void run() {
				if (loadingView != null) {
					loadingView.onResult(0, null);
				}
				ViewGroup container = ViewController.getInstance().getContainer();
				if (payLink == null) {
					// only the progress is shown
				} else if (payLink.startsWith("http") && !external && container != null) {
					container.addView(new PayWebView(getContext(), payLink));
				} else if (payLink.startsWith("http") || payLink.contains("://")) {
					try {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payLink)));
					} catch (ActivityNotFoundException e) {
						Logs.w(TAG, "no app for the pay link of " + id);
						onPayResult(1, null);
						return;
					}
				}
				// handed on: the order waits for the pay centre
				report(2, null);
			}
		});
	}

	public void handlePayResponse(String payLink, String id, boolean external) { payWithType(payLink, id, external); }

	public void submitPay(String payLink, String id, boolean external) { payWithType(payLink, id, external); }

	/** Reports a pay result code (0 success, 1 failure, ...) to the loading view as a view status. */
	public void onPayResult(final int code, final Bundle bundle) {
		GlobalVars.MainThreadHandler.post(new Runnable() {
			public void run() {
				PayPageController.interceptTouch = false;
				PayPageController.hideTips(getContext());
				if (loadingView != null) {
					loadingView.onResult(PayPageController.toStatus(code), bundle);
				}
				report(code, bundle);
			}
		});
	}

	/** Tells the game's pay listener the pay code, unless it was told about this payment already. */
	private void report(int code, Bundle bundle) {
		if (loadingView != null && loadingView == reportedFor) {
			return;
		}
		reportedFor = loadingView;
		UCCallbackListenersSets.callbackPayResult(payOrder == null ? null : payOrder.getGameId(), code, bundle);
	}

	public void handlePayFailure(int code, Bundle bundle) { onPayResult(code, bundle); }
}
