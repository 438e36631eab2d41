package cn.uc.paysdk.core.paytype.bankcard.network;

import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡相关的支付中心请求: the bound-card list and unbinding a card. Both keep the one cache,
 * BankCardNetwork.cardList, up to date before they answer.
 */
public class BankCardRequests {
	private static final String TAG = "BankCardRequests";

	/** 查询已绑定银行卡服务名. */
	private static final String SERVICE_CARD_LIST = "cn.uc.paysdk.pay.bankcard.list";

	/** 解绑银行卡服务名. */
	private static final String SERVICE_UNBIND = "cn.uc.paysdk.pay.bankcard.unbind";

	/**
	 * 银行卡请求回调. The card list and the title menu each handle the unbind result under their
	 * own name (onCardRemoved, onUnbindResult); the callers answer through onUnbindResult.
	 */
	public interface BankCardCallback {
		/** 已绑定银行卡列表已重新加载. */
		void refresh();

		/** 解绑请求开始. */
		void onUnbindStart();

		/** 解绑结束; on success the card is already gone from BankCardNetwork.cardList. */
		void onUnbindResult(boolean isSuccess);

		/** 同 onUnbindResult. */
		void onCardRemoved(boolean success);
	}

	/**
	 * 解绑银行卡: unbinds the card at position of BankCardNetwork.cardList for the account on a
	 * worker thread, removes it from the cache on success, then calls back onUnbindResult. A
	 * position outside the list fails without a request.
	 */
	public static void unbind(final int position, final String accountId, final BankCardCallback callback) {
		callback.onUnbindStart();
		TaskRunner.execute(new Runnable() {
			public void run() {
				boolean success = false;
				if (position >= 0 && position < BankCardNetwork.cardList.size()) {
					BankCardNetwork card = BankCardNetwork.cardList.get(position);
					Map<String, String> reqData = new HashMap<String, String>();
					reqData.put("account_id", accountId);
					reqData.put("bind_id", card.getBindId());
					success = PayRequest.send(SERVICE_UNBIND, new JSONObject(reqData)).isSuccess();
					if (success) {
						BankCardNetwork.cardList.remove(card);
					}
				}
				Logs.d(TAG, "unbind position=" + position + ", success=" + success);
				callback.onUnbindResult(success);
			}
		});
	}

	/**
	 * 菜单入口的解绑 (TitleMorePopupMenu "bankUnbind"): the same as unbind, for the account of the
	 * order stored under sessionKey.
	 */
	public static void queryBoundCards(int position, String sessionKey, BankCardCallback callback) {
		unbind(position, PayOrderSession.lookup(sessionKey).getAccountId(), callback);
	}

	/**
	 * 查询已绑定银行卡 (blocking, call it off the UI thread): replaces BankCardNetwork.cardList with
	 * the account's cards. Returns false, and keeps the cache, when the request fails.
	 */
	public static boolean loadBoundCards(String accountId) {
		Map<String, String> reqData = new HashMap<String, String>();
		reqData.put("account_id", accountId);
		PayResponse response = PayRequest.send(SERVICE_CARD_LIST, new JSONObject(reqData));
		if (!response.isSuccess()) {
			return false;
		}
		List<BankCardNetwork> cards = new ArrayList<BankCardNetwork>();
		JSONArray array = response.getData() == null ? null : response.getData().optJSONArray("cards");
		for (int i = 0; array != null && i < array.length(); i++) {
			cards.add(new BankCardNetwork(array.optJSONObject(i)));
		}
		BankCardNetwork.cardList.clear();
		BankCardNetwork.cardList.addAll(cards);
		Logs.d(TAG, "bound cards=" + cards.size());
		return true;
	}
}
