/*
 * Drives a pay request from the bundle to a payment handler. pay copies ids into CommonVars,
 * validates the amount and saves the bundle in a static field. If the game has not reached pay
 * step 4, pay re-authorizes in a task given to TaskRunner.execute before calling payForNormal.
 * payForNormal builds a ChannelInfo, gets the allowed pay types and either resumes a carrier
 * payment or calls selectPay to show the selection screen. payByMethod, payWithListener and
 * payWithDefault map a type code to a PayType and go through doPay, which creates a handler and
 * keeps it in payHandlers until destroyAll.
 */
package cn.uc.paysdk.core.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.pay.umk.service.reduce.rebate.ReduceInfoRequest;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.handler.AliPayHandler;
import cn.uc.paysdk.core.handler.OperatorPayHandler;
import cn.uc.paysdk.core.handler.PayHandler;
import cn.uc.paysdk.core.handler.WeChatPayHandler;
import cn.uc.paysdk.core.account.session.SessionHolder;
import cn.uc.paysdk.core.request.AuthHelper;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.utils.AmountValidator;
import cn.uc.paysdk.core.utils.EventLogger;
import cn.uc.paysdk.core.utils.WeixinPluginLoader;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.task.TaskRunner;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付功能控制器
 */
public class PayCtrl {
	private static final String TAG ="PayCtrl";
	public static volatile boolean payEnabled = true;
	/**
	 * Single instance through which the static entry points reach the per-instance handler map and
	 * helpers.
	 */
	private static PayCtrl instance = new PayCtrl();
	/**
	 * 存放当前支付参数
	 */
	private static Bundle bundle = null;
	//支付中标识
	public volatile static boolean  payInProgress = false;
	
	public volatile static boolean  payRequested=true;
	
	/**
     * 支付开始时间
     */
    private static long payStartTime = 0;
	
	/**
     * 创建支付处理器
     * @param type
     * @param context
     * @param order
     * @param request
     * @return
     */
    private PayHandler createHandler(PayType type, Context context, ChannelInfo order, PayRequest.PayRequestCallback request){
        PayHandler payHandler = null;
        
        //直接透传payType的值
  		order.setPayType(type.getCode());

  		// The order's pay type was just overwritten with this type's code, even for a type that
  		// gets no handler. The three operator types share OperatorPayHandler, the only handler
  		// given the request callback.
  		switch (type) {
	        case OPERATOR_CHINA_MOBILE:
	        case OPERATOR_CHINA_UNICOM:
	        case OPERATOR_CHINA_TELECOM:
	        {
	        	OperatorPayHandler operatorPayHandler = new OperatorPayHandler(context, order);
	        	payHandler = operatorPayHandler;
	        	operatorPayHandler.setRequestCallback(request);
	            break;
	        }
	        case ALIPAY_207:
	        case ALIPAY_BANK:{
	            payHandler = new AliPayHandler(context, order);
	            break;
	        }
	        case WECHAT:
	        case NOW_WECHAT_SDK:{
	            payHandler = new WeChatPayHandler(context, order);
	            break;
	        }
	        // Unlisted types return null; doPay then reports a failure.
	        default:
	    }
        return payHandler;
    }
	
	
	/**
	 * Keyed by pay type code, so a later handler for the same code replaces the entry.
	 * destroyHandlers destroys every entry and then clears the map.
	 */
	private final Map<String, PayHandler> payHandlers = new ConcurrentHashMap<String, PayHandler>();

	private PayCtrl(){
	}
	
	/**
     * 结束所有处理器的处理过程
     */
    public static void destroyAll() {
        instance.destroyHandlers();
    }
	
    public static void startSdkActivity(int activityWorkType, String[] permissions, boolean isPreferential){
    	// While sdkActivityShown is true, later calls only log and send no new intent.
    	if (!CommonVars.sdkActivityShown){
    		CommonVars.sdkActivityShown = true;
    		Bundle data = new Bundle();
    		data.putString("from", "core");
    		data.putInt("activity_work_type", activityWorkType);
    		if (null != permissions) {
    			data.putStringArray("permissions", permissions);
    		}
    		data.putBoolean("buy_preferential", isPreferential);
    		
    		Intent intent = new Intent();
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		intent.putExtra("data", data);
    		
    		Bundle intentBundle = new Bundle();
			intentBundle.putParcelable("intent", intent);
			// The activity is not started here. The intent is wrapped in a Bundle and passed to
			// CoreDispatcher's callback listener with code 0.
			CoreDispatcher.getInstance().getCallbackListener().callback(0,intentBundle);
    	}
    	Logs.d(TAG, "CommonVars.SDK_ACTIVITY_IS_SHOW="+CommonVars.sdkActivityShown);
    }
	

    /**
	 * 支付<br>
	 * 
	 * @param options
	 *            支付参数
	 */
	public static void pay(final Context context,
			final Bundle options) {
		Analytics.record("TAG_FOR_PREFERENTIAL", "payCtr  pay：", options.toString());
		payRequested = true;
		
		String gameId = options.getString("game_id");
		if (TextUtils.isEmpty(gameId)) {
			gameId = CommonVars.gameId;
		} else {
			CommonVars.gameId = gameId;
		}
		
		String user_id = options.getString("user_id");
		if (!TextUtils.isEmpty(user_id)) {
			CommonVars.userId = user_id;
		}
		String sid = options.getString("session_id");
		if (!TextUtils.isEmpty(sid)) {
			CommonVars.sessionId = sid;
		}
		String serviceTicket = options.getString("service_ticket");
		if (!TextUtils.isEmpty(serviceTicket)) {
			CommonVars.serviceTicket = serviceTicket;
		}
		// Read by reportPayDuration when payForNormal starts, so the recorded duration includes
		// the amount check and any authorization done in the task.
		payStartTime = System.currentTimeMillis();

		String orderAmount = options.getString("order_amount");// 订单价格
		// An invalid amount is reported with code -3 before the bundle is saved, so the static
		// bundle still holds the previous request's options.
		if (!AmountValidator.isValid(orderAmount)) {
			PayErrorReporter.report(gameId, -3, "订单价格格式不对:order_amount=" + orderAmount);
	        return;//不掉起sdk界面，直接回调
	    }
		
		Logs.d(TAG, "GlobalVars.getPayStep(gameId)="
				+ GlobalVars.getPayStep(gameId));
		// Saved before the step check, so resumePendingPay, retryPay, getPayCode and the carrier
		// resume in payForNormal all see this request's options.
		bundle = options;
		// Below step 4, authorization runs inside a task given to TaskRunner.execute and is
		// followed by payForNormal. At step 4, payForNormal is called directly.
		if (GlobalVars.getPayStep(gameId) < 4){
			TaskRunner.execute(new Runnable() {
				public void run() {
					// Re-read from options inside the task, with the same fallback to
					// CommonVars.gameId that pay used.
					String gameId = options.getString("game_id");
					if (TextUtils.isEmpty(gameId)) {
						gameId = CommonVars.gameId;
					}
					Logs.d(TAG, "gameId=" + gameId);
					int authCode = AuthHelper.authorize(gameId);
					if (1 == authCode) {
						GlobalVars.setPayStep(gameId, 4);
						// Code 1 promotes the game to step 4. If carrier SMS init failed earlier,
						// the channel is switched to OTHER.
						if (!GlobalVars.operatorSmsSupported){
							GlobalVars.payChannel = "OTHER";
						}
					} else if (3 == authCode){
						// Code 3 stops the payment only for biz id AP. For other biz ids, and for
						// any code other than 1 or 3, the task still continues into payForNormal.
						if ("AP".equalsIgnoreCase(options.getString("biz_id"))){
							PayErrorReporter.report(gameId, 3, "sid校验不通过,请重新登录");
							// SID校验不通过,需要重新登录
							return;
						}
					}
					payForNormal(options);
				}
			});
		} else {
			payForNormal(options);
		}

		
	}
	
	/**
	 * 支付<br>
	 * 选择支付渠道
	 * 
	 * @param context
	 * @param channelInfo
	 * @param payTypeList
	 */
	private void selectPay(final Context context,	final ChannelInfo channelInfo, List<PayType> payTypeList, Boolean isPreferential) {
    	// 显示支付方式
        // 开放的支付渠道
		String payTypes = "";
        // Builds comma-joined lists, e.g. two types with codes x and y give payTypes "x,y" once
        // the trailing comma is cut. A null or empty list leaves both strings empty.
        String payCodes = "";
        if(payTypeList != null){
        	for (PayType payType : payTypeList) {
            	payTypes = payTypes + payType.getCode();
            	payTypes = payTypes + ",";
            	payCodes = payCodes + EventLogger.toPayCode(payType);
            	payCodes = payCodes + ",";
            }
            if(payTypes.endsWith(",")) {
            	payTypes = payTypes.substring(0, payTypes.length() - 1);
            }
            if(payCodes.endsWith(",")) {
            	payCodes = payCodes.substring(0, payCodes.length() - 1);
            }
        }
        
    	channelInfo.setPayTypes(payTypes);
        // Stored again, now with the joined pay types set, replacing the copy that payForNormal
        // stored.
        PayOrderSession.setOrder(channelInfo);
        ReduceInfoRequest.applyReduceToPayMethods(channelInfo, payTypeList);
        Analytics.record("startAct","start:","start:"+System.currentTimeMillis());
        // 从core启动SDKActivity
        startSdkActivity(0, null, isPreferential);

        Analytics.record("startAct","middle:","middle:"+System.currentTimeMillis());
        // Cleared after the activity is requested. For a preferential order a loading view is then
        // shown, and reduce details are requested for this order's game id, scene, buy detail and
        // amount.
        ReduceInfoRequest.reduceBeans =null;
        if(isPreferential){
			Analytics.record("TAG_FOR_PREFERENTIAL", "payCtr selectPay & showLoading & ReduceInfoRequest.request", "preferential=" + isPreferential);
			ViewController.getInstance().showLoading();
        	ReduceInfoRequest.requestReduceDetail(2, channelInfo.getGameId(), channelInfo.getScene(), channelInfo.getBuyDetail(), channelInfo.getOrderAmount());
        }

		Logs.event(TAG, "SelectPay", "payTypeList="+payCodes+"&isWXInstalled="+(WeixinPluginLoader.isWeixinInstalled(context) ? 1 : 0)+"&needUpgrade="+(WeixinPluginLoader.isPluginNeedsUpdate() ? 1 : 0));
		Logs.trace("PayCtrl:SelectPay:payTypeList="+payCodes);
    }
    
    /**
	 * 支付 <br>
	 * 
	 * @param context
	 * @param payType 支付类型
	 * @param channelInfo 相关的支付信息
	 * @param requestCallback 可空,自定义请求回调
	 * @param callback 支付回调
	 */
    private void doPay(final Context context, final PayType payType, final ChannelInfo channelInfo, final PayRequest.PayRequestCallback requestCallback, final PayCallback callback) {
    	final int payCode = EventLogger.toPayCode(payType);
    	Logs.d("PaySequence", "doPay:orderId:"+channelInfo.getCpOrderId()+";method:"+payType.getCode());
		PayHandler payHandler = createHandler(payType, context, channelInfo, requestCallback);
		// An unsupported type ends here with STATUS_FAILURE and a message under errorMsgKey; no
		// handler is recorded.
		if (payHandler == null) {
			if (callback != null) {
				Bundle data = new Bundle();
				data.putString(PayCallback.errorMsgKey, "暂不支持该支付方式");
				callback.onResult(PayHandler.STATUS_FAILURE, data);
			}
			return;
		}
		// Recorded before pay starts, so destroyAll can reach a handler that is still working.
		payHandlers.put(payType.getCode(), payHandler);
    	payHandler.pay(new PayCallback() {
			@Override
			public void onResult(int status, Bundle bundle) {
				// Pending and SMS-failed results pass on without a success or failure event. Every
				// status reaches the caller's callback when one was given.
				if(status != PayHandler.STATUS_PENDING && status != PayHandler.STATUS_SMS_FAILED){
					EventLogger.logEvent("PayCtrl", status == PayHandler.STATUS_SUCCESS?"pay_success":"pay_failure", "order="+channelInfo.getOrderId()+"&payment="+payCode+"&money="+channelInfo.getOrderAmount());
	    		}
				if (callback != null) {
					callback.onResult(status, bundle);
				}
			}
    	});
    }
    
    /**
     * 通过一种支付方式支付<br>
     * 
     * @param context
     * @param payTypeCode 支付类型编码（非数字类型），见PayType
     * @param channelInfo 相关的支付信息
     * @param callback 支付回调
     */
    public static void payByMethod(Context context, String payTypeCode, ChannelInfo channelInfo, final PayCallback callback) {
        // payTypeCode is the string code, not a number. The resolved type is passed to doPay with
        // no request callback, using the given context.
        PayType payType = PayType.fromCode(payTypeCode);
        instance.doPay(context, payType, channelInfo, null, callback);
    }
    
    public static void reportPayDuration(String gameId) {
		// Milliseconds since pay last set payStartTime. It is called from payForNormal, so
		// retryPay also records a duration measured from the original pay call.
		long duration = System.currentTimeMillis() - payStartTime;
		Analytics.recordDuration("pay.start", duration, gameId);
    }

	/**
	 * 核心支付使用自定义请求回调的版本
	 * 
	 * @param payTypeCode
	 * @param channelInfo
	 * @param request
	 * @param callback
	 */
    public static void payWithListener(String payTypeCode, ChannelInfo channelInfo, PayRequest.PayRequestCallback request, PayCallback callback){
    	PayType payType = PayType.fromCode(payTypeCode);
    	// Unlike payByMethod, this uses CommonVars.currentActivity, which PayCommander sets before
    	// each pay.
    	instance.doPay(CommonVars.currentActivity, payType, channelInfo, request, callback);
    }
    
    /**
	 * 核心支付使用默认listener的版本
	 * 
	 * @param payTypeCode
	 * @param channelInfo
	 * @param callback
	 */
    public static void payWithDefault(String payTypeCode, ChannelInfo channelInfo, PayCallback callback){
    	PayType payType = PayType.fromCode(payTypeCode);
    	instance .doPay(CommonVars.currentActivity, payType, channelInfo, null, callback);
    }
    
    /**
     * 恢复支付
     */
    public static void resumePendingPay(){
    	// Resumes only when the channel is SELF, a bundle was saved and an operator name is known.
    	// payInProgress is cleared in every case.
    	if (GlobalVars.payChannel.equals("SELF")
    			 && bundle != null && CommonVars.operatorName.length() > 0){
    		PayProcessor.processPay(bundle);
    	}
		payInProgress = false;
    }
    
    /**
     * 对于有参数的常规计费
     * @param bundle
     */
    private static void payForNormal(Bundle bundle){
    	
    	reportPayDuration(bundle.getString("game_id"));
    	
    	String appName = bundle.getString("app_name");// 软件名称
		String orderId = bundle.getString("cp_order_id");// 订单号
		String orderAmount = bundle.getString("order_amount");// 订单价格
		String productName = bundle.getString("product_name");// 商品名称
		// 开放的支付渠道
		String payType = bundle.getString("pay_type");
		// 透传信息
		String attachInfo = bundle.getString("attach_info");
		String notifyUrl = bundle.getString("notify_url");
		String gameId = bundle.getString("game_id");
		String scene =  bundle.getString("scene");
		String buy_detail = bundle.getString("buy_detail");
		Boolean isPreferential = bundle.getBoolean("buy_preferential",false);
		Analytics.record("TAG_FOR_PREFERENTIAL", "payCtr  payForNormal：preferential", "" + isPreferential);

		
		// Same game id rule as pay: an empty id falls back to CommonVars.gameId, otherwise the
		// bundle's id replaces it.
		if (TextUtils.isEmpty(gameId)) {
			gameId = CommonVars.gameId;
		} else {
			CommonVars.gameId = gameId;
		}
		
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.setAppName(appName);
		channelInfo.setCpOrderId(orderId);
		channelInfo.setGameId(gameId);
		channelInfo.setOrderAmount(orderAmount);
		channelInfo.setProductName(productName);
		channelInfo.setPayType(payType);
		channelInfo.setAttachInfo(attachInfo);
		channelInfo.setNotifyUrl(notifyUrl);
		channelInfo.setScene(scene);
		channelInfo.setBuyDetail(buy_detail);
		
		PayOrderSession.setOrder(channelInfo);
        List<PayType> payTypes = new ArrayList<PayType>();
		// At step 4 the usable types come from PayCheckHelper for this order; below step 4,
		// PayProcessor fills the empty list.
		if (GlobalVars.getPayStep(gameId) >= 4){
			payTypes = PayCheckHelper.getPayTypes(channelInfo);// 获取可使用的支付方式
		} else {
			PayProcessor.loadPayTypes(payTypes);
		}
        // Zero or several types always go to the selection screen.
        if(payTypes.size() == 1){
        	// A single type the carrier SDK bills by itself, on SELF with no session and no pay running,
        	// resumes the saved bundle instead of showing the selection screen.
        	if (PayCheckHelper.isCarrierBilled(payTypes.get(0)) && GlobalVars.payChannel.equals("SELF") && TextUtils.isEmpty(SessionHolder.getSessionId()) && !PayProcessor.isPayInProgress()){
        		PayProcessor.resumePay(PayCtrl.bundle);
        	} else {
                instance.selectPay(CommonVars.currentActivity, channelInfo, payTypes, isPreferential);
        	}
        } else {
            instance.selectPay(CommonVars.currentActivity, channelInfo, payTypes, isPreferential);
        }
    }
    
    /**
     * 返回当前支付code
     */
    public static String getPayCode(){
    	// Returns an empty string, never null, when no bundle was saved or the bundle has no
    	// pay_code.
    	String payCode = "";
    	if (bundle != null){
    		payCode = bundle.getString("pay_code");
    		if (payCode == null){
    			payCode = "";
    		}
    	}
    	Logs.d(TAG,"getPayCode = " + payCode);
    	return payCode;
    }
    
    public static void retryPay(){
    	// Re-runs payForNormal with the last saved bundle, skipping the amount check and
    	// authorization done in pay. Without a saved bundle it does nothing.
    	if (null != bundle)
    	{
    		payForNormal(bundle);
    	}
    }
    
	/**
	 * 支付回调<br>
	 */
	public interface PayCallback {
		/**
		 * doPay puts its unsupported-type message under errorMsgKey in the result Bundle.
		 */
		String errorCodeKey = "error_code";
		String errorMsgKey = "error_msg";
		
		void onResult(int status, Bundle bundle);
	}
	
    /**
     * 回收所有处理器
     */
    private void destroyHandlers() {
        // Each handler is destroyed before the map is cleared. The ConcurrentHashMap lets this
        // loop run while doPay adds entries.
        for (PayHandler handler : payHandlers.values()) {
            handler.destroy();
        }
        payHandlers.clear();
    }
}
