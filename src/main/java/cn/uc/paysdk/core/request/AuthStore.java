package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 保存授权结果 (按游戏ID).
 * 授权应答与其他支付中心应答同格式: {"code", "msg", "data"}; code 不为1时授权失败 (如未知游戏 4107).
 */
public class AuthStore {

	private static final String TAG = "AuthStore";

	private static final Map<String, JSONObject> authData = new ConcurrentHashMap<String, JSONObject>();

	/**
	 * 解析并保存授权应答, 并把要向用户显示的授权信息 (data 的 "tip", 没有时为空: 界面显示其默认文字) 交给 AuthHelper.
	 * 
	 * @param gameId
	 *            游戏ID
	 * @param authResponse
	 *            授权应答
	 * @throws SDKError
	 *             应答码不为1时, 以应答的信息和码抛出
	 */
	public static void save(String gameId, String authResponse) throws SDKError {
		PayResponse response = new PayResponse(authResponse);
		if (!response.isSuccess()) {
			Logs.w(TAG, "auth refused: gameId=" + gameId + ", code=" + response.getErrCode() + ", msg=" + response.getErrMsg());
			throw new SDKError(response.getErrMsg(), response.getErrCode());
		}
		JSONObject data = response.getData() == null ? new JSONObject() : response.getData();
		authData.put(gameId, data);
		String tip = data.optString("tip");
		AuthHelper.setAuthResult(tip);
		Logs.d(TAG, "auth saved: gameId=" + gameId);
	}

	/**
	 * @return 游戏的授权数据 (应答的 data), 未授权时为null
	 */
	public static JSONObject getData(String gameId) {
		return gameId == null ? null : authData.get(gameId);
	}
}
