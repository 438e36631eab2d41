package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 命令调用接口
 */
public interface ICall {

	/**
	 * 调用接口
	 * 
	 * @param command
	 *            命令
	 * @param bundle
	 *            参数
	 * @param activity
	 *            游戏的Activity
	 * @param callback
	 *            游戏的回调监听
	 * @return 结果, 可为null
	 */
	Bundle call(Commands command, Bundle bundle, Activity activity, SDKCallbackListener callback);
}
