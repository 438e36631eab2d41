/*
 * Runs the SMS payment on a TaskRunner thread: it gets the billing SMS list from a preset query
 * result or a fresh pay-centre query, then sends the list as number and text pairs. Results reach
 * the caller through PayHandler.notifyResult on the main thread.
 */
package cn.uc.paysdk.core.handler;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;

import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.device.SimInfoProvider;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;

import java.util.ArrayList;

/**
 * 话费支付(OPERATOR_CHINA_MOBILE/UNICOM/TELECOM): 按支付中心的短信支付查询结果发送计费短信(SmsManager).
 * 短信已发出: 状态2, 计费结果由支付中心给出; 发送失败: 状态3, 带 "sms" 列表(号码, 内容, ...)供用户手动发送
 */
public class OperatorPayHandler extends PayHandler {

	private static final String TAG = "OperatorPayHandler";

	/**
	 * Preset query result; pay reads it once when its task runs, so it has to be set before then
	 * to be used.
	 */
	private PayRequest.PayRequestCallback requestCallback;

	public OperatorPayHandler(Context context, ChannelInfo order) {
		super(context, order);
	}

	/**
	 * 短信支付查询结果; 为null时支付前按本机号码查询
	 */
	public void setRequestCallback(PayRequest.PayRequestCallback requestCallback) {
		this.requestCallback = requestCallback;
	}

	@Override
	public void pay(final PayCtrl.PayCallback callback) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				PayRequest.PayRequestCallback query = requestCallback;
				if (query == null) {
					// The phone number may be null when it is unknown or not permitted; it goes to
					// the query as is.
					query = PayRequest.query(order, SimInfoProvider.getPhoneNumber(context));
				}
				if (!query.isSuccess()) {
					notifyResult(callback, STATUS_FAILURE, query.getErrorCode(), query.getErrorMsg());
					return;
				}
				ArrayList<String> sms = query.getSmsList();
				// A list shorter than two entries holds no full number and text pair, so nothing
				// can be sent.
				if (sms.size() < 2) {
					notifyResult(callback, STATUS_FAILURE, STATUS_FAILURE, "没有计费短信");
					return;
				}
				// After destroy no SMS is sent and no result is reported at all, neither to the
				// callback nor to the game listener.
				if (isDestroyed()) {
					return;
				}
				sendSms(callback, sms);
			}
		});
	}

	private void sendSms(PayCtrl.PayCallback callback, ArrayList<String> sms) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// Entries are read as pairs, number then text: a list of five sends two messages, from
			// entries 0-1 and 2-3, and ignores the last entry.
			for (int i = 0; i + 1 < sms.size(); i += 2) {
				smsManager.sendTextMessage(sms.get(i), null, sms.get(i + 1), null, null);
				Logs.d(TAG, "billing sms sent to " + sms.get(i) + ", order=" + order.getOrderId());
			}
		} catch (Exception e) {
			Logs.w(TAG, "billing sms failed: " + e);
			Bundle data = new Bundle();
			data.putInt(PayCtrl.PayCallback.errorCodeKey, STATUS_SMS_FAILED);
			data.putString(PayCtrl.PayCallback.errorMsgKey, "短信发送失败");
			data.putStringArrayList("sms", sms);
			notifyResult(callback, STATUS_SMS_FAILED, data);
			return;
		}
		notifyResult(callback, STATUS_PENDING, STATUS_PENDING, "等待支付结果");
	}
}
