package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.ToastConfig;
import cn.uc.paysdk.core.ui.customviews.ToastHelper;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.global.GlobalVars;

/**
 * 支付页面的界面工具: the "request in progress" flag, tips, the slide-in of a page pushed onto the
 * SDK container, the status icon animation, the mapping of pay result codes to view statuses, and
 * starting Alipay.
 */
public class PayPageController {
	private static final String TAG = "PayPageController";


	/**
	 * True while a pay request of the cashier runs: the cashier intercepts touches, back shows no
	 * exit tip and the title bar does not close.
	 */
	public static volatile boolean interceptTouch = false;

	/** Persistent tip (spinner and message) over the SDK container, or null. */
	private static LoadingView2 tipView;

	/**
	 * Pays the current order with Alipay (payType ALIPAY_207 or ALIPAY_BANK). The outcome clears
	 * the busy flag and the tips and is shown on a result page over the container.
	 */
	public static void startAliPay(final Context context, String payType) {
		Logs.d(TAG, "startAliPay payType=" + payType);
		PayCtrl.payByMethod(context, payType, PayOrderSession.getChannelInfo(null), new PayCtrl.PayCallback() {
			public void onResult(final int code, final Bundle bundle) {
				GlobalVars.MainThreadHandler.post(new Runnable() {
					public void run() {
						interceptTouch = false;
						hideTips(context);
						ViewGroup container = ViewController.getInstance().getContainer();
						if (container != null) {
							LoadingView resultView = new LoadingView(context, 0);
							container.addView(resultView);
							resultView.onResult(toStatus(code), bundle);
						}
					}
				});
			}
		});
	}

	/**
	 * Shows msg. A persistent tip (e.g. "processing") stays over the SDK container with a spinner
	 * until hideTips; any other tip is a short toast.
	 */
	public static void showTip(Context context, String msg, boolean persistent) {
		hideTips(context);
		ViewGroup container = ViewController.getInstance().getContainer();
		if (persistent && container != null) {
			tipView = new LoadingView2(context, msg);
			container.addView(tipView);
		} else {
			ToastConfig config = new ToastConfig();
			config.title = msg;
			config.iconMode = ToastHelper.FLAG_OFF;
			ToastHelper.show(context, config);
		}
	}

	/** Removes the persistent tip, if one is shown. */
	public static void hideTips(Context context) {
		if (tipView != null) {
			ViewGroup parent = (ViewGroup) tipView.getParent();
			if (parent != null) {
				parent.removeView(tipView);
			}
			tipView = null;
		}
	}

	/** Slides a page pushed onto the container up from offsetPx below its place. */
	public static void animateIn(View page, int offsetPx) {
		TranslateAnimation ta = new TranslateAnimation(0, 0, offsetPx, 0);
		ta.setDuration(300L);
		ta.setInterpolator(new AccelerateInterpolator(1.5f));
		page.startAnimation(ta);
	}

	public static void adjustPosition(View page, int offsetPx) { animateIn(page, offsetPx); }

	public static void applyHeight(View page, int offsetPx) { animateIn(page, offsetPx); }

	/** Status 0 (in progress) keeps the icon turning; any other status stops it. */
	public static void animateIcon(ImageView icon, int status) {
		if (status != 0) {
			icon.clearAnimation();
		} else if (icon.getAnimation() == null) {
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000L);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			icon.startAnimation(rotate);
		}
	}

	/**
	 * Maps a pay result code of PayCtrl.PayCallback to a view status.
	 * 
	 * @return 1 success (code 0), 0 in progress (code 2, and 5: the player sent the billing SMS by
	 *         hand), 3 SMS not sent (code 3), 2 failure (any other code)
	 */
	public static int toStatus(int payCode) {
		switch (payCode) {
		case 0:
			return 1;
		case 2:
		case 5:
			return 0;
		case 3:
			return 3;
		default:
			return 2;
		}
	}
}
