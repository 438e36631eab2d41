package cn.uc.paysdk.lib.context;

import android.os.Handler;

import cn.uc.paysdk.lib.global.GlobalVars;

/**
 * 主线程 Handler, 后台任务用它把界面操作抛回主线程 (与 GlobalVars.MainThreadHandler 是同一个).
 */
public class SdkContext {

	public static final Handler mainThreadHandler = GlobalVars.MainThreadHandler;
}
