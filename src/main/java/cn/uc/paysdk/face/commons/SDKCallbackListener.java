package cn.uc.paysdk.face.commons;

import android.os.Bundle;

/**
 * 游戏的结果监听器
 */
public interface SDKCallbackListener {

	/**
	 * 成功的结果: 初始化成功(status 1, data "msg"), 支付结果(status 0 已支付, 2 等待支付中心结果;
	 * data "error_code", "error_msg")
	 */
	void onSuccessful(int status, Bundle data);

	/**
	 * 错误
	 */
	void onErrorResponse(SDKError error);
}
