/*
 * Holds init and pay listeners for each game id in two concurrent maps and reports results to
 * them. A null game id is ignored when storing and finds no listener when reporting. A null
 * listener removes the entry. A result for a game with no listener is logged and dropped. Init
 * code 1 and pay statuses 0 and 2 go to onSuccessful, and every other code or status becomes an
 * SDKError.
 */
package cn.uc.paysdk.core.commons;

import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按游戏ID保存游戏的初始化监听和支付监听, 并回调它们
 */
public class UCCallbackListenersSets {

	private static final String TAG = "UCCallbackListenersSets";

	/**
	 * ConcurrentHashMap accepts no null keys or values, which is why put filters both.
	 */
	private static final Map<String, SDKCallbackListener> initListeners = new ConcurrentHashMap<String, SDKCallbackListener>();
	private static final Map<String, SDKCallbackListener> payListeners = new ConcurrentHashMap<String, SDKCallbackListener>();

	public static void setInitListener(String gameId, SDKCallbackListener listener) {
		put(initListeners, gameId, listener);
	}

	public static void setPayListener(String gameId, SDKCallbackListener listener) {
		put(payListeners, gameId, listener);
	}

	/**
	 * 游戏的支付监听, 没有则为null
	 */
	public static SDKCallbackListener getPayListener(String gameId) {
		return gameId == null ? null : payListeners.get(gameId);
	}

	/**
	 * 初始化结果回调
	 * 
	 * @param code 1成功, 0失败
	 */
	public static void callbackInitResult(String gameId, int code, String msg) {
		SDKCallbackListener listener = gameId == null ? null : initListeners.get(gameId);
		Logs.d(TAG, "callbackInitResult gameId=" + gameId + ", code=" + code + ", msg=" + msg + ", listener=" + (listener != null));
		if (listener == null) {
			return;
		}
		// Only code 1 counts as success, and its message is wrapped in a bundle under "msg"; any
		// other code becomes the SDKError code.
		if (code == 1) {
			Bundle data = new Bundle();
			data.putString("msg", msg);
			listener.onSuccessful(code, data);
		} else {
			listener.onErrorResponse(new SDKError(msg, code));
		}
	}

	/**
	 * 支付结果回调: status 0 已支付, 2 等待支付中心结果, 其他为失败(data 的 "error_code", "error_msg")
	 */
	public static void callbackPayResult(String gameId, int status, Bundle data) {
		SDKCallbackListener listener = getPayListener(gameId);
		Logs.d(TAG, "callbackPayResult gameId=" + gameId + ", status=" + status + ", listener=" + (listener != null));
		if (listener == null) {
			return;
		}
		// Status 2 still reaches onSuccessful, so the game must read the status to tell paid from
		// pending.
		if (status == 0 || status == 2) {
			listener.onSuccessful(status, data);
		} else {
			String msg = data == null ? null : data.getString("error_msg");
			// The error code comes from data when present, otherwise the status: status 3 with
			// error_code 5 gives code 5, and without the key it gives 3.
			int code = data != null && data.containsKey("error_code") ? data.getInt("error_code") : status;
			listener.onErrorResponse(new SDKError(msg, code));
		}
	}

	private static void put(Map<String, SDKCallbackListener> map, String gameId, SDKCallbackListener listener) {
		if (gameId == null) {
			return;
		}
		// Passing null removes the game's listener instead of storing a null.
		if (listener == null) {
			map.remove(gameId);
		} else {
			map.put(gameId, listener);
		}
	}
}
