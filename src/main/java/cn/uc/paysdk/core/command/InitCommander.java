/*
 * Handles the init command: call bootstraps the SDK with the application context, then initSdk
 * validates the bundle, registers the init listener and hands off to InitCtrl.init. The first
 * successful pass does one-time work guarded by GlobalVars.sdkInitialized: the operator code
 * lookup, the installed-app check and the Weixin plugin setup. That flag is set only after
 * InitCtrl.init returns, so later calls skip the one-time block but still re-run InitCtrl.init and
 * its authorization. Errors reach the caller through callback.onErrorResponse, or through
 * UCCallbackListenersSets when an exception escapes.
 */
package cn.uc.paysdk.core.command;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.pay.umk.service.reduce.rebate.ReduceInfoRequest;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.util.AppInstallChecker;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.InitCtrl;
import cn.uc.paysdk.core.device.SimInfoProvider;
import cn.uc.paysdk.core.request.startup.SdkBootstrapper;
import cn.uc.paysdk.core.utils.WeixinPluginLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 规范化定义命令:命令的逻辑部分
 * 
 */
public class InitCommander extends BaseCommander{
	
	private static final String TAG = "InitCommander";

	/**
	 * 检查是否安装微信、支付宝、QQ
	 */
	private void checkInstalledApps(Context context) {
		// Two apps are checked by package name and the third through WeixinPluginLoader. Each
		// result is written as 1 or 0 into one event string, e.g.
		// alipayInstalled=1&wechatInstalled=0&QQInstalled=1, and nothing is stored.
		final boolean isAlipayInstalled = AppInstallChecker.isInstalled(context, "com.eg.android.AlipayGphone");
		final boolean isWeChatInstalled = WeixinPluginLoader.isWeixinInstalled(context);
		final boolean isQQInstalled = AppInstallChecker.isInstalled(context, "com.tencent.mobileqq");
		
		Logs.event(TAG, "checkInstalled", "alipayInstalled="+(isAlipayInstalled ? 1 : 0)+"&wechatInstalled="+(isWeChatInstalled ? 1 : 0)+"&QQInstalled="+(isQQInstalled ? 1 : 0));
	}
	
	/**
	 * 初始化SDK
	 * 
	 * @param context
	 * @param bundle
	 * @param callback
	 */
	private synchronized void initSdk(final Context context, final Bundle bundle, final SDKCallbackListener callback) {
		// Stamped before any check, so the start time is set even when the bundle is then
		// rejected.
		GlobalVars.initStartTime = System.currentTimeMillis();
		if (bundle != null) {
			String gameId = bundle.getString("game_id");
			if (TextUtils.isEmpty(gameId)) {
				if (callback != null) {
					callback.onErrorResponse(new SDKError("初始化失败：GameId初始化参数为空!", 0));
				}
				// 告警
				Logs.e(TAG, 6012, "初始化参数GameId为空!", gameId);
				return;
			}
			try {
				// The init listener is stored only when the bundle passes isBundleValid; InitCtrl
				// uses the same test to decide whether to send the success callback.
				if(CommonVars.isBundleValid(bundle)){
					UCCallbackListenersSets.setInitListener(gameId, callback);
				}
				
				SDKError initError = CommonVars.validateInit(context, bundle);
				// Pay step 1 is recorded before the validation result is looked at, so a failed
				// validateInit still leaves the game at step 1. PayCommander refuses to pay below
				// step 2.
				GlobalVars.setPayStep(gameId, 1);
				if (initError != null) {
					if (callback != null) {
						callback.onErrorResponse(initError);
					}
				} else {
					if(!GlobalVars.sdkInitialized){
						CommonVars.operatorName = SimInfoProvider.getOperatorCode(context);
						Analytics.mark("logs");
						Logs.eventResult(TAG, "InitSDK", true, gameId);
						
						Logs.event(TAG, "GetPhoneNumber", "phone="+CommonVars.phoneNumber);
						
						checkInstalledApps(context);
						WeixinPluginLoader.init(context, CommonVars.channelCode);
					}
					
					InitCtrl.init(context, bundle);
					
					if("AP".equals(bundle.getString("biz_id"))){
						ReduceInfoRequest.requestReduce(1, gameId);
					}
					
					// Set only after InitCtrl.init returns without throwing. An exception in any
					// earlier step leaves it false, so the one-time block runs again on the next
					// init.
					GlobalVars.sdkInitialized = true;
				}
			} catch (Exception e) {
				GlobalVars.setPayStep(gameId, 1);
				UCCallbackListenersSets.callbackInitResult(gameId, 0, "初始化失败：" + e.toString());
				Logs.e(TAG, 6011, "初始化失败：" + e.toString(), gameId);
			}
		} else {
			if (callback != null) {
				callback.onErrorResponse(new SDKError("初始化失败：初始化参数为空!", 0));
			}
			Logs.e(TAG, 6012, "初始化参数为空!", "");
		}
	}
	
    /**
     * 调用接口
     * 
     * @param command
     *     命令
     * @param bundle
     *     参数
     * @param activity
     *     显示界面信息到它上面
     * @param callback
     *     回调监听
     * @return
     *     结果
     */
    @Override
    public Bundle call(final Commands command, final Bundle bundle, final Activity activity, SDKCallbackListener callback) {
    	
    	// Runs before initSdk whatever the bundle holds, so activity must be non-null here. The
    	// method returns null on every path.
    	SdkBootstrapper.getInstance().init(activity.getApplicationContext());
    	initSdk(activity, bundle, callback);
        
        return null;
    }
}
