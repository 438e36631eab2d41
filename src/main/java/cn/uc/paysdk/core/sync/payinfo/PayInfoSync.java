/*
 * Fetches the game's pay configuration in a background task and caches it under the current
 * session key. The caller returns at once and learns of a failure only through the log. The game
 * ID is fixed at call time, while the user ID and sid are read from CommonVars when the task runs.
 */
package cn.uc.paysdk.core.sync.payinfo;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.data.cache.PayConfigCache;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步支付信息: 初始化成功后在后台向支付中心取游戏的支付配置(各渠道), 存入PayConfigCache
 */
public class PayInfoSync {

	private static final String TAG = "PayInfoSync";

	/** 支付信息服务名 */
	public static final String SERVICE_PAY_INFO = "cn.uc.paysdk.pay.payinfo";

	public static void sync(final String gameId) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reqData = new JSONObject();
				try {
					reqData.put("game_id", gameId);
					reqData.put("user_id", CommonVars.userId);
					reqData.put("sid", CommonVars.sessionId);
				} catch (JSONException e) {
					Logs.w(TAG, "req_data: " + e);
					return;
				}
				PayResponse response = PayRequest.send(SERVICE_PAY_INFO, reqData);
				if (!response.isSuccess() || response.getData() == null) {
					Logs.w(TAG, "sync failed: code=" + response.getErrCode() + ", msg=" + response.getErrMsg());
					return;
				}
				PayConfigCache.PayInfo payInfo = PayConfigCache.PayInfo.parse(response.getData());
				// The session key is read when the reply arrives, so a session change during the
				// request files the config under the new key; a failed sync leaves any earlier
				// entry in place.
				PayConfigCache.configs.put(CommonVars.sessionKey, new PayConfigCache.PayConfig(payInfo));
				Logs.d(TAG, "synced gameId=" + gameId + ", channels=" + payInfo.getChannels().size());
			}
		});
	}
}
