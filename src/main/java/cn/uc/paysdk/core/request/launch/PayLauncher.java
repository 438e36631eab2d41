/*
 * Starts a background pay-process step chosen by its flag. The bank-card flag reloads the bound
 * cards in a TaskRunner task and then calls back. Every other flag sends a session request through
 * RequestManager, and a successful reply updates the balance of the current order. The session
 * parameters are read from CommonVars and PayOrderSession when launch is called, but the balance
 * goes to whatever order is current when the reply arrives.
 */
package cn.uc.paysdk.core.request.launch;

import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.net.RequestManager;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardRequests;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;

/**
 * 在后台启动一个支付过程请求 (过程标识见 RequestFactory.FLAG_BIT_*):
 * <ul>
 * <li>16 发起支付后 (key 为游戏ID), 2 余额点下单后 (key 为订单的会话键): 会话请求, 应答的 balance 写入当前订单;</li>
 * <li>4 查询已绑定银行卡 (key 为账号): 重新加载 BankCardNetwork.cardList, 然后回调 refresh().</li>
 * </ul>
 */
public class PayLauncher {

	private static final String TAG = "PayLauncher";

	/**
	 * @param key
	 *            游戏ID、订单会话键或账号, 依过程而定
	 * @param processFlag
	 *            过程标识
	 * @param callback
	 *            银行卡列表的回调, 可为null
	 */
	public static void launch(final String key, int processFlag, final BankCardRequests.BankCardCallback callback) {
		Logs.d(TAG, "launch key=" + key + ", process_type=" + processFlag);
		// Flag 4 returns before any session parameters are built; refresh() is called only after
		// loadBoundCards returns, inside the same task.
		if (processFlag == RequestFactory.FLAG_BIT_4) {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					BankCardRequests.loadBoundCards(key);
					if (callback != null) {
						callback.refresh();
					}
				}
			});
			return;
		}
		Bundle params = new Bundle();
		params.putInt(RequestFactory.PROCESS_TYPE, processFlag);
		params.putString(RequestFactory.SID, CommonVars.sessionId);
		params.putString(RequestFactory.GAME_ID, CommonVars.gameId);
		// order_id is added only when a current order exists; for example, a flag-16 launch before
		// any order is stored sends only the process type, sid and game ID.
		ChannelInfo order = PayOrderSession.getChannelInfo(CommonVars.SESSION_KEY);
		if (order != null) {
			params.putString("order_id", order.getOrderId());
		}
		RequestManager.getInstance().sendRequest(RequestFactory.TYPE_SESSION, params, new RequestManager.Callback() {
			@Override
			public void onRequestFinished(PayRequest request, String result) {
				PayResponse response = new PayResponse(result);
				// The order is looked up again because the current order may have changed while
				// the request was in flight; a successful reply without balance leaves it
				// unchanged.
				ChannelInfo current = PayOrderSession.getChannelInfo(CommonVars.SESSION_KEY);
				if (response.isSuccess() && response.getData() != null && current != null
						&& response.getData().has("balance")) {
					current.setUserBalance(response.getData().optString("balance"));
				}
				Logs.d(TAG, "session reply code=" + response.getErrCode());
			}

			@Override
			public void onRequestError(PayRequest request, String result, int code, int errCode, String errMsg) {
				Logs.w(TAG, "session request error: " + errMsg);
			}
		});
	}

	/** 同 launch */
	public static void start(String key, int processFlag, BankCardRequests.BankCardCallback callback) { launch(key, processFlag, callback); }
}
