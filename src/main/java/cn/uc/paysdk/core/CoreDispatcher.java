/*
 * Eagerly created singleton that routes game commands: Init goes to InitCommander, Pay goes to
 * PayCommander, and any other command returns null. Each call with a non-null activity records it
 * as the game activity. The callback listener lets the core ask for the SDK screen: status 0 with
 * an "intent" parcelable starts SDKActivity from that activity, falling back to
 * CommonVars.currentActivity. It returns whether the activity was started.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.command.InitCommander;
import cn.uc.paysdk.core.command.PayCommander;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDK的唯一入口: 游戏用命令调用它, 它把命令交给对应的命令处理者;
 * 它的回调监听接收核心的请求(状态0 + "intent": 启动SDKActivity)
 */
public class CoreDispatcher implements ICall {

	private static final String TAG = "CoreDispatcher";

	/**
	 * Built when the class loads, so every getInstance call shares one pair of commanders and one
	 * recorded activity.
	 */
	private static final CoreDispatcher INSTANCE = new CoreDispatcher();

	private final InitCommander initCommander = new InitCommander();
	private final PayCommander payCommander = new PayCommander();

	/** 最近一次调用时游戏的Activity */
	private Activity gameActivity;

	private final CallbackListener<Boolean, Bundle> callbackListener = new CallbackListener<Boolean, Bundle>() {
		@Override
		public Boolean callback(int status, Bundle data) {
			Logs.d(TAG, "callback status=" + status);
			// Any other status, or a missing intent, is ignored and returns false.
			if (status == 0 && data != null) {
				Intent intent = data.getParcelable("intent");
				if (intent != null) {
					return startSdkActivity(intent);
				}
			}
			return false;
		}
	};

	private CoreDispatcher() {
	}

	public static CoreDispatcher getInstance() {
		return INSTANCE;
	}

	/**
	 * 游戏调用: Init 交给InitCommander, Pay 交给PayCommander
	 */
	@Override
	public Bundle call(Commands command, Bundle bundle, Activity activity, SDKCallbackListener callback) {
		Logs.d(TAG, "call command=" + command);
		// A null activity keeps the one recorded earlier instead of clearing it.
		if (activity != null) {
			gameActivity = activity;
		}
		switch (command) {
			case Init:
				return initCommander.call(command, bundle, activity, callback);
			case Pay:
				return payCommander.call(command, bundle, activity, callback);
			default:
				return null;
		}
	}

	public CallbackListener<Boolean, Bundle> getCallbackListener() {
		return callbackListener;
	}

	/**
	 * 从游戏的Activity启动SDKActivity
	 */
	private boolean startSdkActivity(Intent intent) {
		// The activity from the latest call is preferred; CommonVars.currentActivity is used only
		// when none was recorded.
		Context context = gameActivity != null ? gameActivity : CommonVars.currentActivity;
		if (context == null) {
			Logs.e(TAG, 6017, "no activity to start SDKActivity", "");
			return false;
		}
		// setClass replaces whatever component the intent named, so it always opens SDKActivity.
		intent.setClass(context, SDKActivity.class);
		context.startActivity(intent);
		return true;
	}
}
