/*
 * Abstract base for commands; each subclass supplies call, the same entry point the dispatcher
 * uses.
 */
package cn.uc.paysdk.core.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 命令的基类
 */
public abstract class BaseCommander implements ICall {

	@Override
	public abstract Bundle call(Commands command, Bundle bundle, Activity activity, SDKCallbackListener callback);
}
