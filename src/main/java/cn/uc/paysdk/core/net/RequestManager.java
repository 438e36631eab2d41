package cn.uc.paysdk.core.net;

import android.os.Bundle;

import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.Request;
import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;

import java.io.IOException;

import org.json.JSONException;

/**
 * 请求管理: 按类型码 (RequestFactory.TYPE_*) 构建请求, 在后台发送, 在同一后台线程回调应答内容.
 */
public class RequestManager {

	private static final String TAG = "RequestManager";

	private static final RequestManager instance = new RequestManager();

	/**
	 * 请求回调 (在后台线程).
	 */
	public interface Callback {

		/**
		 * 收到应答 (应答码由调用方以 PayResponse 判断).
		 * 
		 * @param request
		 *            请求
		 * @param result
		 *            应答内容
		 */
		void onRequestFinished(PayRequest request, String result);

		/**
		 * 没有应答 (网络错误).
		 * 
		 * @param request
		 *            请求
		 * @param result
		 *            应答内容, 为null
		 * @param code
		 *            请求类型
		 * @param errCode
		 *            错误码 (-257 网络错误)
		 * @param errMsg
		 *            错误信息
		 */
		void onRequestError(PayRequest request, String result, int code, int errCode, String errMsg);
	}

	private RequestManager() {
	}

	public static RequestManager getInstance() {
		return instance;
	}

	/**
	 * 发送请求.
	 * 
	 * @param type
	 *            请求类型 (RequestFactory.TYPE_*)
	 * @param params
	 *            请求参数 (RequestFactory 的各键)
	 * @param callback
	 *            回调, 可为null
	 */
	public void sendRequest(final int type, Bundle params, final Callback callback) {
		final Request request = RequestFactory.createRequest(type, params);
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String errMsg = null;
				try {
					byte[] body = request.execute();
					if (body != null && body.length > 0) {
						result = new String(body, "UTF-8");
					} else {
						errMsg = "empty reply";
					}
				} catch (IOException e) {
					errMsg = e.toString();
				} catch (JSONException e) {
					errMsg = e.toString();
				}
				Logs.d(TAG, request.getService() + " type=" + type + (result != null ? " finished" : " error: " + errMsg));
				if (callback == null) {
					return;
				}
				if (result != null) {
					callback.onRequestFinished(request, result);
				} else {
					callback.onRequestError(request, null, type, PayResponse.CODE_NETWORK_ERROR, errMsg);
				}
			}
		});
	}
}
