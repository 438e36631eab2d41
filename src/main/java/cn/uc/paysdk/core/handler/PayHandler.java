/*
 * Base for pay handlers: subclasses implement pay and use the shared helpers to launch a pay app
 * with the order, ask the pay centre for the outcome and report it. Every report goes through
 * notifyResult, which posts to the main thread, skips the caller's callback once destroy has run,
 * and always tells the game's pay listener. The destroyed flag is the only mutable state and is
 * read across threads.
 */
package cn.uc.paysdk.core.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.net.RequestManager;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;

/**
 * 一种支付方式对一笔订单的支付处理.
 * 结果以 PayCallback.onResult(status, {"error_code", "error_msg"}) 返回: 0 已支付, 1 失败,
 * 2 已交给支付应用、支付中心尚无结果, 3 计费短信发送失败(带 "sms" 列表); 同时告诉游戏的支付监听.
 * 结果在主线程回调.
 */
public abstract class PayHandler {

	private static final String TAG = "PayHandler";

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILURE = 1;
	public static final int STATUS_PENDING = 2;
	public static final int STATUS_SMS_FAILED = 3;

	protected final Context context;
	protected final ChannelInfo order;

	/**
	 * volatile because worker tasks and posted runnables read it on threads other than the one
	 * that may call destroy.
	 */
	private volatile boolean destroyed = false;

	protected PayHandler(Context context, ChannelInfo order) {
		this.context = context;
		this.order = order;
	}

	/**
	 * 支付
	 */
	public abstract void pay(PayCtrl.PayCallback callback);

	/**
	 * 结束处理: 之后不再发起新的操作, 也不再回调界面
	 */
	public void destroy() {
		destroyed = true;
	}

	protected boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * 以Intent把订单交给支付应用 (含所选立减 reduce_id 和减后应付金额 pay_amount)
	 * 
	 * @return 支付应用已启动; 未安装时为false
	 */
	protected boolean startPayApp(String packageName) {
		// getLaunchIntentForPackage returns null when the package has no launcher entry or is
		// missing; the bare ACTION_MAIN intent then either resolves inside the package or makes
		// startActivity throw.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setPackage(packageName);
		}
		intent.putExtra("game_id", order.getGameId());
		intent.putExtra("order_id", order.getOrderId());
		intent.putExtra("amount", order.getOrderAmount());
		intent.putExtra("product_name", order.getProductName());
		intent.putExtra("pay_type", order.getPayType());
		intent.putExtra("notify_url", order.getNotifyUrl());
		intent.putExtra("attach_info", order.getAttachInfo());
		// the offer applied on the cashier, as every pay-centre request carries it, and the amount due after it
		intent.putExtra("reduce_id", order.getReduceId());
		String reduce = order.getReduceAmount();
		// The amount due is the order amount minus the reduce amount, e.g. "6.00" and "1.50" give
		// "4.50"; toPlainString keeps it free of exponent notation. Both strings must be decimal
		// numbers or the BigDecimal constructor throws.
		intent.putExtra("pay_amount", reduce == null ? order.getOrderAmount()
				: new BigDecimal(order.getOrderAmount()).subtract(new BigDecimal(reduce)).toPlainString());
		if (!(context instanceof Activity)) {
			// Android requires a new task when an Activity is started from a context that is not
			// an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			Logs.d(TAG, "order " + order.getOrderId() + " handed to " + packageName);
			return true;
		} catch (ActivityNotFoundException e) {
			Logs.w(TAG, packageName + " not installed");
			return false;
		}
	}

	/**
	 * 向支付中心查询订单的支付结果(订单详情的 "pay_status": "00" 已支付, "01" 失败, 其他为未支付)并回调;
	 * 支付中心拒绝时为失败, 网络错误时为未支付
	 */
	protected void queryOutcome(final PayCtrl.PayCallback callback) {
		Bundle params = new Bundle();
		params.putString(RequestFactory.GAME_ID, order.getGameId());
		params.putString("order_id", order.getOrderId());
		params.putString("pay_type", order.getPayType());
		// The request runs on a TaskRunner thread and its callbacks come back on that thread;
		// notifyResult moves the report to the main thread.
		RequestManager.getInstance().sendRequest(RequestFactory.TYPE_DETAIL, params, new RequestManager.Callback() {
			@Override
			public void onRequestFinished(PayRequest request, String result) {
				PayResponse response = new PayResponse(result);
				if (!response.isSuccess()) {
					notifyResult(callback, STATUS_FAILURE, response.getErrCode(), response.getErrMsg());
					return;
				}
				// The parsed pay status doubles as the error code, so the caller sees the same
				// number in status and in error_code.
				int status = response.getPayStatus();
				notifyResult(callback, status, status, response.getPayStatusMsg());
			}

			@Override
			public void onRequestError(PayRequest request, String result, int code, int errCode, String errMsg) {
				// A missing reply is reported as pending rather than failure, with errCode
				// carrying RequestManager's network error code.
				notifyResult(callback, STATUS_PENDING, errCode, errMsg);
			}
		});
	}

	/**
	 * 在主线程回调结果: 交给支付回调(处理器未结束时), 并告诉游戏的支付监听
	 */
	protected void notifyResult(final PayCtrl.PayCallback callback, final int status, final Bundle data) {
		Logs.d(TAG, "result order=" + order.getOrderId() + ", status=" + status);
		// A main-looper Handler is made for each call, so results arrive on the main thread in the
		// order they were posted, whichever thread reported them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The destroyed check runs when the runnable executes, so a result posted just
				// before destroy is still withheld from the callback.
				if (callback != null && !destroyed) {
					callback.onResult(status, data);
				}
				// The game listener is told even after destroy.
				UCCallbackListenersSets.callbackPayResult(order.getGameId(), status, data);
			}
		});
	}

	/**
	 * Wraps the code and message in a Bundle under PayCallback's key names before posting it.
	 */
	protected void notifyResult(PayCtrl.PayCallback callback, int status, int errorCode, String errorMsg) {
		Bundle data = new Bundle();
		data.putInt(PayCtrl.PayCallback.errorCodeKey, errorCode);
		data.putString(PayCtrl.PayCallback.errorMsgKey, errorMsg);
		notifyResult(callback, status, data);
	}
}
