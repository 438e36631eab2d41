/*
 * Starts a carrier-billed payment for the current session order without the cashier, and lists the
 * carrier type when SMS billing is on. processPay sets PayCtrl.payInProgress and the PayCallback
 * it hands to PayCtrl clears it; isPayInProgress reports that flag.
 */
package cn.uc.paysdk.core.control;

import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.device.SimInfoProvider;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.List;

/**
 * 运营商短信计费(SELF渠道)的支付: 授权完成前可用的支付方式, 以及不经收银台直接用本机SIM卡运营商支付当前订单
 */
public class PayProcessor {

	private static final String TAG = "PayProcessor";

	/**
	 * 用本机SIM卡运营商的话费支付当前订单(bundle为该订单的支付参数), 结果经支付处理器回调游戏
	 */
	public static void processPay(Bundle bundle) {
		PayType type = SimInfoProvider.getOperatorPayType(CommonVars.operatorName);
		// The order comes from the session keyed by CommonVars.gameId; the bundle is only logged,
		// not used to find or build the order.
		ChannelInfo order = PayOrderSession.getOrderInfo(CommonVars.gameId);
		Logs.d(TAG, "processPay order=" + (bundle == null ? null : bundle.getString("cp_order_id")) + ", type=" + type);
		// Unknown SIM operator or no session order: nothing is paid, no callback runs and
		// payInProgress keeps its previous value.
		if (type == null || order == null) {
			return;
		}
		PayCtrl.payInProgress = true;
		// The flag is cleared only when this callback runs, whatever the status.
		PayCtrl.payWithDefault(type.getCode(), order, new PayCtrl.PayCallback() {
			@Override
			public void onResult(int status, Bundle data) {
				Logs.d(TAG, "processPay result status=" + status);
				PayCtrl.payInProgress = false;
			}
		});
	}

	public static void resumePay(Bundle bundle) {
		processPay(bundle);
	}

	/**
	 * 授权完成前可用的支付方式: 运营商短信计费可用时本机SIM卡运营商的话费支付
	 */
	public static void loadPayTypes(List<PayType> out) {
		PayType type = SimInfoProvider.getOperatorPayType(CommonVars.operatorName);
		// Adds at most one entry and never clears out, so the carrier type is appended to whatever
		// the caller already put in the list.
		if (type != null && "SELF".equals(GlobalVars.payChannel) && GlobalVars.operatorSmsSupported) {
			out.add(type);
		}
	}

	/**
	 * 是否正在支付(PayCtrl.payInProgress)
	 */
	public static boolean isPayInProgress() {
		return PayCtrl.payInProgress;
	}
}
