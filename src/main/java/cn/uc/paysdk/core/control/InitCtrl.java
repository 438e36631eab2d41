/*
 * Carries out the shared part of SDK initialization. On the first run, while
 * GlobalVars.sdkInitialized is false, it loads language resources, refreshes resources and
 * initializes the carrier SMS SDK that matches CommonVars.operatorName. On every run it then
 * authorizes the game id and advances its pay step. initOperatorSms, dispatchOperatorSmsInit and
 * initOperatorSdk together leave GlobalVars.operatorSmsSupported and GlobalVars.payChannel saying
 * whether carrier billing can be used.
 */
package cn.uc.paysdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.util.OperatorTypeResolver;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.operator.OperatorSdkRegistry;
import cn.uc.paysdk.core.sync.payinfo.PayInfoSync;
import cn.uc.paysdk.core.resource.ResourceRefresher;
import cn.uc.paysdk.core.track.event.SdkEventTracker;
import cn.uc.paysdk.core.request.AuthHelper;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 初始化功能控制器
 */
public class InitCtrl {
	private static final String TAG ="InitCtrl";
	/**
	 * Set to true only when operator code 1 initializes without throwing, and reset to false
	 * before each MOBILE dispatch. The catch in initOperatorSdk reads it.
	 */
	public static boolean appKeyInitialized = false;
	
	/**
	 * 加载本地保存的语言文件
	 */
	private static void loadLanguage(){
		ResourceLoader.getInstance().loadLanguage();
	}
	
	/**
     * 初始化SDK<br>
     * 
     * @param options
     */
    public synchronized static void init(Context context, Bundle options){
    	String payGameId = options.getString("game_id");
    	if(!GlobalVars.sdkInitialized){
			/**
			 * 加载本地保存的语言文件
			 */
			loadLanguage();
			/**
			 * 刷新资源
			 */
			ResourceRefresher.getInstance().refresh();
			
			initOperatorSms(context, options);

			SdkEventTracker.trackEvent("");
    	}
    	
    	int authCode = AuthHelper.authorize(payGameId);
    	// Codes 4107 and -9 end init with a failure callback and leave the pay step unchanged. Any
    	// other code counts as success.
    	if (4107 == authCode || -9 == authCode){
    		Logs.e(TAG, 6010, "初始化失败,秘钥&游戏ID错误:code=" + authCode, payGameId);
    		UCCallbackListenersSets.callbackInitResult(payGameId, 0, "初始化失败：秘钥&游戏ID错误:code=" + authCode);
    	} else {
    		// Code 1 jumps straight to step 4, which lets PayCtrl.pay skip its own authorization.
    		// Any other code gives step 2, the minimum PayCommander accepts.
    		if (1 == authCode){
    			GlobalVars.setPayStep(payGameId, 4);
    		} else {
				GlobalVars.setPayStep(payGameId, 2);
    		}
    		if(CommonVars.isBundleValid(options)){
    			UCCallbackListenersSets.callbackInitResult(payGameId, 1, "初始化成功!");
    			//同步支付信息
    			PayInfoSync.sync(CommonVars.gameId);
    		}
			// Runs for every non-failing auth code, even when the bundle fails isBundleValid and
			// no success callback is sent.
			PageNavigator.onInitFinished();
    	}
    }
    
    /**
     * 初始化运营商能力
     * @param context
     * @param operatorCode
     * @param options
     */
    private static boolean initOperatorSdk(Context context, int operatorCode, Bundle options){
    	try{
    		OperatorSdkRegistry.getInstance(context).register(operatorCode, options);
			OperatorSdkRegistry.getInstance(context).getOperatorSdk().init((Activity)context, options);
			GlobalVars.payChannel="SELF";//设置默认支付渠道
			//初始化参数没有抛出异常即设置操作
			GlobalVars.operatorSmsSupported=true;
		    if ( operatorCode == 1){
		    	appKeyInitialized = true;
		    }
			
    	} catch (Throwable t) {
    		// A failure switches the channel to OTHER and disables carrier SMS, unless
    		// appKeyInitialized is already true and this is code 2. That way a successful code 1
    		// init survives a failing code 2 init in the MOBILE branch.
    		if (!(appKeyInitialized) || operatorCode != 2){
        		GlobalVars.payChannel="OTHER";
        		GlobalVars.operatorSmsSupported=false;
    		}
    	}
		return GlobalVars.operatorSmsSupported;
    }
    
    /**
     * 初始化运营商短信
     */
    private static void initOperatorSms(Context context, Bundle options){
    	// Starts as true, so with no operator name, or with an unknown operator type, the flag
    	// stays true although no carrier SDK was initialized.
    	GlobalVars.operatorSmsSupported=true;
    	if (TextUtils.isEmpty(CommonVars.operatorName)){
    		return;
    	}
    	try {
        	Analytics.record("SDKCore", "start init OperSms", "");
			dispatchOperatorSmsInit(context, options);
        	Analytics.record("SDKCore", "end init OperSms", "");
    	} catch (Throwable t) {
    		GlobalVars.operatorSmsSupported=false;
        	Logs.d(TAG,GlobalVars.payChannel+":"+GlobalVars.operatorSmsSupported);
    	}
    }
    
    
    
    private static void dispatchOperatorSmsInit(Context context, Bundle options){
    	if (CommonVars.operatorName.length() > 0){
			switch (OperatorTypeResolver.resolveType(CommonVars.operatorName)) {
			case OperatorTypeResolver.MOBILE:
				String appId = options.getString("app_id");
				String appKey = options.getString("app_key");
				appKeyInitialized = false;
				// Code 1 is tried only when app_id and app_key are both non-blank; code 2 is tried
				// in either case.
				if (appId != null  && ! TextUtils.isEmpty(appId.trim()) && null != appKey && ! TextUtils.isEmpty(appKey.trim())   ){
					initOperatorSdk(context,1, options);
				}
			
				initOperatorSdk(context,2,options);
				break;
			case OperatorTypeResolver.UNICOM:
				initOperatorSdk(context,4,options);
				break;
			case OperatorTypeResolver.TELECOM:
				initOperatorSdk(context,0,options);
				break;
			default:
				break;
			}
			Logs.d(TAG, "operatorSmsInit:IsSupportOperSdkSms=" + GlobalVars.operatorSmsSupported);
    	}
    }
}
