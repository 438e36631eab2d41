/*
 * Runs the SDK authorization call against a fixed endpoint. authorize checks connectivity, calls
 * requestAuth at most twice through authorizeWithRetry, and turns the outcome into an int: 1 on
 * success, the SDKError code on an SDK failure, or 0 for any other exception. requestAuth builds a
 * parameter map from shared values, signs it with RSA, posts it, records timing and DNS
 * statistics, and saves the raw response text through AuthStore.save under the game id. Its
 * failures become SDKError codes: -256 for encoding, -257 for network or empty response, -258 for
 * JSON or null errors. authResult is a separate static slot that only its own setter writes.
 */
package cn.uc.paysdk.core.request;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.crypto.RsaSigner;
import cn.uc.paysdk.common.http.HttpSender;
import cn.uc.paysdk.common.response.ResponseHolder;
import cn.uc.paysdk.common.sign.ParamSigner;
import cn.uc.paysdk.base.util.NetworkUtil;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.stats.Analytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {

	/**
	 * Static, so one value is shared across the process; requestAuth does not write it, since the
	 * response goes to AuthStore instead.
	 */
	private static String authResult;

	private static final String TAG = "Auth";

	/**  平台方授权接口. */
	private static final String AUTH_URL = "https://paycenter.example/game/psdk/api.htm";

	/**  平台方授权接口服务名. */
	private static final String SERVICE_NAME = "cn.uc.paysdk.pay.auth";

	/**
	 * 授权方法.并根据授权结果返回对应的ErrorCode;
	 * 
	 * @param gameId
	 *            游戏Id
	 * @return ErrorCode
	 */
	public static int authorize(String gameId) {
		int result;
		try {
			authorizeWithRetry(gameId);

			Logs.a(TAG, "Auth", "rs=Succ");
			// 1 is the success code and is returned only when authorizeWithRetry returns without
			// throwing.
			result = 1;
		} catch (Exception e) {
			// An SDKError code is passed through unchanged; only -257 (network) failures skip the
			// error log. For example, with no network the method returns -257 without logging
			// anything.
			if (e instanceof SDKError) {
				final SDKError sdke = (SDKError) e;
				if (sdke.getCode() != -257) {
					Logs.e(TAG, 6000, "授权失败：" + e.toString(), CommonVars.logExtra);
					Logs.a(TAG, "Auth", "rs=Fail&desc=Authorize Fail For:" + e.toString());
				}
				result = sdke.getCode();
			} else {
				// Any exception that is not an SDKError collapses to 0 and is not logged here.
				result = 0;
			}
		}

		return result;
	}

	public static String getAuthResult() {
		return authResult;
	}

	/**
	 * 
	 * 开始授权.
	 * 
	 * @param gameId
	 *            游戏Id
	 * @throws SDKError
	 *             授权异常
	 */
	public static void requestAuth(String gameId) throws SDKError {
		Logs.d(TAG, "开始调用授权接口 " + AUTH_URL + "....");

		// The monotonic clock measures the whole call, which is recorded under "auth" only after a
		// successful save.
		final long start = SystemClock.elapsedRealtime();
		try {
			// 向服务器发送授权请求
			Map<String, String> postParams = new HashMap<String, String>();

			postParams.put("service", SERVICE_NAME); // 拟请求服务名
			postParams.put("version", "1.0"); // 接口版本号
			postParams.put("game_id", gameId); // 游戏id
			postParams.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
			// A secureModeType of 1 selects "RSA_BIZ", and any other value uses the signer's
			// default mode; either way the value goes into the signed parameter set.
			if (CommonVars.secureModeType != 1) {
				postParams.put("secure_mode", ParamSigner.DEFAULT_SECURE_MODE); // 签名方式
			} else {
				postParams.put("secure_mode", "RSA_BIZ"); // 签名方式
			}

			// 请求数据
			final JSONObject reqData = new JSONObject();
			reqData.put("game_ver", IShareVarsOperater.getAPP_VERSION_CODE());
			reqData.put("game_sdk_ver", IShareVarsOperater.getGAME_SDK_VER());
			reqData.put("pay_sdk_ver", IShareVarsOperater.getSDK_VERSION());
			reqData.put("channel_id", IShareVarsOperater.getCHANNEL_ID());
			reqData.put("operator", IShareVarsOperater.getSIM_OPERATOR());
			reqData.put("phone", IShareVarsOperater.getPHONE_NUMBER());
			reqData.put("imsi", IShareVarsOperater.getPHONE_IMSI());
			reqData.put("imei", IShareVarsOperater.getEQUIPMENT_IMEI());
			reqData.put("user_id", IShareVarsOperater.getUSER_ID());
			reqData.put("iccid", IShareVarsOperater.getSIM_ICCID());
			// sid and st are added only when non-empty, so the request leaves those keys out
			// instead of sending them blank.
			if(!TextUtils.isEmpty(IShareVarsOperater.getSESSION_ID()))
				reqData.put("sid", IShareVarsOperater.getSESSION_ID());
			if(!TextUtils.isEmpty(IShareVarsOperater.getSERVICE_TICKET()))
				reqData.put("st", IShareVarsOperater.getSERVICE_TICKET());
			reqData.put("ucid", IShareVarsOperater.getUCID());
			postParams.put("req_data", reqData.toString());

			// RSA签名
			String raw = ParamSigner.buildSignString(postParams, null, false);
			String sign = RsaSigner.sign(raw, IShareVarsOperater.getPRIVATE_KEY());
			postParams.put("sign", sign);

			// The wall-clock pair times only the HTTP post for recordRequest, while start times
			// the whole call.
			final long ut1 = System.currentTimeMillis();
			final ResponseHolder respHolder = new ResponseHolder();
			final HttpSender sender = new HttpSender(IShareVarsOperater.getGlobalContext());
			final byte[] resPonse = sender.post(AUTH_URL, postParams, respHolder);
			final long ut2 = System.currentTimeMillis();

			PageNavigator.recordRequest(AUTH_URL, SERVICE_NAME, ut2 - ut1, sender.getRequestInfo());

			// DNS success or failure is recorded from respHolder before the body is checked, so it
			// is recorded even when the body then proves empty.
			if (respHolder.isSuccess() == true) { // DNS解析成功
				Analytics.recordSuccess("ucdns", respHolder.getInfo(), IShareVarsOperater.getGAME_ID());
			} else {
				Analytics.recordFailure("ucdns",
						respHolder.getInfo() + ";reason:" + respHolder.getReason(), IShareVarsOperater.getGAME_ID());
			}

			String result = null;

			// A null or empty body gets -257, the same code as a network error, so authorize does
			// not log it as an error either.
			if(resPonse == null || resPonse.length <= 0){
				throw new SDKError("network occur error,please make sure network is connected.", -257);
			}

			// Decoded as UTF-8; an UnsupportedEncodingException from this step maps to -256.
			result = new String(resPonse, "UTF-8");

			// Stores the raw response text under the game id; nothing in this method parses it.
			AuthStore.save(gameId, result);

			final long u = SystemClock.elapsedRealtime() - start;
			Analytics.recordTime("auth", u, IShareVarsOperater.getGAME_ID());
			Logs.d(TAG, "授权完毕.");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:unsupport encoding.",
					-256);
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so this catch must come before
			// the IOException one; both map to -257.
			Analytics.recordError("init", "init.auth_no_network", IShareVarsOperater.getGAME_ID());
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network occur error.",
					-257);
		} catch (IOException e) {
			Analytics.recordError("init", "init.auth_no_network", IShareVarsOperater.getGAME_ID());
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Network read data occur error.",
					-257);
		} catch (JSONException e) {
			// A JSONException thrown while filling reqData maps to -258.
			Analytics.recordError("init", "init.auth_parse_error", IShareVarsOperater.getGAME_ID());
			e.printStackTrace();
			throw new SDKError("Auth proccess fail reason:Json Object is error.",
					-258);
		} catch (NullPointerException e) {
			// Any NullPointerException inside the try maps to -258 and keeps its original message.
			Analytics.recordError("init", "init.auth_verify_data_error", IShareVarsOperater.getGAME_ID());
			e.printStackTrace();
			throw new SDKError(e.getMessage(), -258);
		}

	}

	public static void setAuthResult(String authResult) {
		AuthHelper.authResult = authResult;
	}

	/**
	 * 重试一次授权步骤.
	 * 
	 * @param gameId
	 *            游戏ID
	 * @throws SDKError
	 *             sdk异常
	 */
	private static void authorizeWithRetry(String gameId) throws SDKError {
		// 判定网络是否可访问
		if (NetworkUtil.isNetworkAvailable(CommonVars.appContext)) {
			// If the first attempt throws anything it is retried exactly once; a second failure
			// propagates unchanged to authorize.
			try {
				requestAuth(gameId);
			} catch (final Exception e) {
				Logs.d(TAG, "发生错误重试授权......");
				// 第二次
				requestAuth(gameId);
			}
		} else {
			// Without connectivity no request is sent and -257 is raised straight away.
			throw new SDKError("network unavailable", -257);
		}
	}
}
