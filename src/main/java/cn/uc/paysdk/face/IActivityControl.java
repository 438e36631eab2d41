package cn.uc.paysdk.face;

import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * SDK的Activity实现此接口, 通过监听器把生命周期、按键和权限结果的状态码告诉界面控制器
 */
public interface IActivityControl {

	/**
	 * 设置状态监听器
	 */
	void setListener(CallbackListener<Boolean, Bundle> listener);
}
