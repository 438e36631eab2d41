/*
 * Handles the pay command. It reconciles the game id in the bundle with the one kept in CommonVars
 * and copies session data into CommonVars. For Commands.Pay it either rejects the call when init
 * has not reached pay step 2, or stores the listener, hands the bundle to PayCtrl.pay and calls
 * PayLauncher.launch. It returns a Bundle with status -1 only on the not-initialized path and null
 * otherwise, since results arrive through the callback.
 */
package cn.uc.paysdk.core.command;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.util.PayFlags;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.request.launch.PayLauncher;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 规范化定义命令:命令的逻辑部分
 * 
 */
public class PayCommander implements ICall {

	private static final String TAG = "PayCommander";

	/**
	 * 调用接口
	 * 
	 * @param command
	 *            命令
	 * @param bundle
	 *            参数
	 * @param activity
	 *            显示界面信息到它上面
	 * @param callback
	 *            回调监听
	 * @return 结果
	 */
	@TargetApi(12)
	@Override
	public Bundle call(Commands command, Bundle bundle, Activity activity,
			SDKCallbackListener callback) {

		// 开始时间
		PageNavigator.startTime = System.currentTimeMillis();
		Bundle mResultBundle = new Bundle();
		String mGameId = CommonVars.gameId;

		String cp_order_id = bundle.getString("cp_order_id","");
		String order_amount = bundle.getString("order_amount", "");
		String payGameId = bundle.getString("game_id");
		String buy_detail = bundle.getString("buy_detail","");

		Logs.event(TAG, "AppInfo", "orderId=" + cp_order_id + "&amount="
				+ order_amount + "&reduce=" + bundle.getBoolean("buy_preferential",false) + "&buyDetail="+buy_detail);
        // For biz id AP the bundle's game id wins and overwrites CommonVars.gameId, falling back
        // to the stored id when the bundle's is empty. For any other biz id the stored id replaces
        // the bundle's, and a differing non-empty id is only recorded as an error.
        if(CommonVars.bizId.equalsIgnoreCase("AP")){
        	if(TextUtils.isEmpty(payGameId)){
   			 payGameId = CommonVars.gameId;
        	}else{
        		CommonVars.gameId = payGameId;
        	}
        }else{
        	if ((!TextUtils.isEmpty(payGameId))&& (!mGameId.equalsIgnoreCase(payGameId))){Analytics.recordError("pay.gameid", "CommonVars.GAME_ID="+CommonVars.gameId+";payGameId="+payGameId, CommonVars.gameId);}
        	bundle.putString("game_id", mGameId);
        	payGameId = mGameId;
        }
        
        // 设置session id
        String sessionId = bundle.getString("session_id");
        if (!TextUtils.isEmpty(sessionId)) {
        	CommonVars.sessionId = sessionId;
        }
        String serviceTicket = bundle.getString("service_ticket");
        if (!TextUtils.isEmpty(serviceTicket)) {
        	CommonVars.serviceTicket = serviceTicket;
        }
		
        // Stored before the switch, so the activity is kept even when the pay is refused. PayCtrl
        // reads it in payForNormal, payWithListener and payWithDefault.
        CommonVars.currentActivity = activity;
        switch(command){
			case Pay:
			{
				// Step 2 or higher is set only by InitCtrl.init after authorization. A game that
				// only reached step 1 in InitCommander is refused here with error 4095.
				if (GlobalVars.getPayStep(payGameId) < 2) {
					Analytics.recordError("pay.start", "pay.init_not_success", "");
		            Logs.w(TAG, "尚未完成初始化，不能调用支付功能:gameId="+payGameId);
		            // 未初始化，回调参数
					if (callback != null) { 
						callback.onErrorResponse(new SDKError("Has not been initialized", 4095));
					}
					mResultBundle.putInt("status", -1);
					break;
		        }
				PayFlags.payStarted = true;
				UCCallbackListenersSets.setPayListener(payGameId, callback);
				PayCtrl.pay(activity, bundle);// 支付
				PageNavigator.recordStep("StartPay");
				PayLauncher.launch(payGameId, RequestFactory.FLAG_BIT_16,
								   null);
				// 支付已发起，不返回结果
				mResultBundle = null;
		        break;
			}
			default:
				mResultBundle = null;
				break;
		}
        return mResultBundle;
    }
}
