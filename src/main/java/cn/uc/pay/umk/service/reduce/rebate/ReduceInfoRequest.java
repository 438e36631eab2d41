/*
 * Fetches reduce (instant discount) offers for the current game's order from the server and turns
 * them into per-pay-type discounts. requestReduce sends the order-amount request and hands the
 * reply to handleReduceResponse. That method resets the order's privileges and stores parsed
 * ClientRule objects in the shared ReduceRuleParser.rules list; applyPayTypes then runs
 * applyReduceToPayMethods over the order's pay types and refreshes the UI. requestReduceDetail
 * sends the same request type with scene, buy detail and amount, parses display offers into the
 * static reduceBeans list through parseReduceInfo, and records timing stats. Both parsers clear
 * the shared rules when the response timestamp is newer than ReduceRuleParser.lastTimestamp.
 */
package cn.uc.pay.umk.service.reduce.rebate;

import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.pay.umk.service.reduce.domain.rule.ClientRule;
import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp.Privilege;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleAmount;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleContext;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.net.RequestManager;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求立减优惠。
 */
public class ReduceInfoRequest {

	/**
	 * 请求立减接口。
	 */
	public static synchronized void requestReduce(int payType, String gameId) {

		Logs.d("ReduceInfoRequest", "request start");
		Bundle bundle = new Bundle();
		bundle.putString("gameID", gameId);
		// Only the game id is sent. The callback runs handleReduceResponse, which both stores the
		// rules and applies them, while an error is only logged and leaves existing rules and
		// privileges as they were.
		RequestManager.getInstance().sendRequest(RequestFactory.TYPE_ORDER_AMOUNT, bundle, new RequestManager.Callback() {
			@Override
			public void onRequestFinished(PayRequest request, String result) {
				handleReduceResponse(result);
				if(!ReduceRuleParser.rules.isEmpty()){
				}
			}

			@Override
			public void onRequestError(PayRequest request, String result, int code, int errCode, String errMsg) {
				Logs.w("ReduceInfoRequest", "onRequestError:" + errMsg);
			}
		});
	}
	
	
	/**
	 * 请求立减列表(支持应用优惠)
	 */
	public static synchronized void requestReduceDetail(int payType, String gameId,String scene,String buyDetailStr,String orderAmt) {

		Logs.d("ReduceInfoRequest", "request start");
		Bundle bundle = new Bundle();
		bundle.putString("gameID", gameId);
		bundle.putString("scene", scene);
		bundle.putString("buy_detail", buyDetailStr);
		// Double.parseDouble throws on a null or non-numeric orderAmt, so such input fails here
		// before the timer starts or any request is sent.
		bundle.putDouble("order_amt", Double.parseDouble(orderAmt));
		Analytics.record("TAG_FOR_PREFERENTIAL", "payCtr ReduceInfoRequest.request", "param=" + bundle);
		// A one-shot task caps how long the loading view stays up: 3000 ms after scheduling it
		// hides the loading indicator whether or not the request has answered. Cancelling the
		// Timer inside run lets its background thread end.
		final Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				ViewController.getInstance().hideLoading();
				Analytics.record("TAG_FOR_PREFERENTIAL", "TimerTask ReduceInfoRequest.onRequestFinished", "定时器结束");
			}
		};
		
		
		timer.schedule(tt, 3000);
		
		// Taken just before sending so that timeCount in each stat line is the round trip in
		// milliseconds, e.g. sent at 1000 and answered at 1450 gives timeCount=450.
		final long startTime = System.currentTimeMillis();
		RequestManager.getInstance().sendRequest(RequestFactory.TYPE_ORDER_AMOUNT, bundle, new RequestManager.Callback() {
			@Override
			public void onRequestFinished(PayRequest request, String result) {
					
	            Analytics.record("TAG_FOR_PREFERENTIAL", "payCtr ReduceInfoRequest.onRequestFinished", "result="+result);
	            // Stored in the shared volatile field so other threads see the new list. It is
	            // null when the response failed or could not be parsed, and empty when no entry
	            // survived filtering.
	            reduceBeans = parseReduceInfo(result);
				ViewController.getInstance().refreshReduce(reduceBeans);
				ViewController.getInstance().hideLoading();
				
				// reduceInfo=true is reported only for a non-empty list; a null list and an empty
				// one both report false.
				if(null != reduceBeans && !reduceBeans.isEmpty()){
					Logs.stat("ReduceInfoRequest", "CheckReduce", "reduceInfo=true&order="+PayOrderSession.getOrderInfo(CommonVars.gameId).getOrderId()+"&timeCount="+(System.currentTimeMillis()-startTime)+"&buyDetail="+buyDetailStr);
				}else{
					Logs.stat("ReduceInfoRequest", "CheckReduce", "reduceInfo=false&order="+PayOrderSession.getOrderInfo(CommonVars.gameId).getOrderId()+"&timeCount="+(System.currentTimeMillis()-startTime)+"&buyDetail="+buyDetailStr);
				}
	            
																		
			}

			@Override
			public void onRequestError(PayRequest request, String result, int code, int errCode, String errMsg) {
				// This path does not hide the loading view itself; the 3000 ms timer does that.
				Logs.w("ReduceInfoRequest", "onRequestError:" + errMsg);
				Logs.stat("ReduceInfoRequest", "CheckReduce", "reduceInfo=false&order="+PayOrderSession.getOrderInfo(CommonVars.gameId).getOrderId()+"&timeCount="+(System.currentTimeMillis()-startTime)+"&buyDetail="+buyDetailStr);
			}
		});
	}
	
	/**
	 * Latest offer list from requestReduceDetail, replaced wholesale on each finished request
	 * rather than merged.
	 */
	public static volatile List<ReduceBeanForJyApp> reduceBeans;
	
	/**
	 * 解析所有的规则。
	 */
	private static void handleReduceResponse(String result) {
		String reduceInfo;
		Long timestamp;
		try {
			PayResponse response = new PayResponse(result);
			JSONArray jsonArray = null;
			if (response.isSuccess()) {
				ChannelInfo orderInfo = PayOrderSession.getOrderInfo(CommonVars.gameId);
				if (orderInfo != null) {
					// Cleared first so discounts from an earlier reply do not outlive it. If
					// parsing fails later, the catch block still calls applyPayTypes, which
					// recomputes them from whatever rules remain.
					orderInfo.setPrivileges(null);
				}
				JSONObject jsonObj = new JSONObject(response.getData().toString());
				if (jsonObj == null) {
					return;
				}
				reduceInfo = jsonObj.getString("reduce_info");
				// getString throws when either key is absent, and Long.valueOf throws on
				// non-numeric text; both land in the outer catch.
				String timestampText = jsonObj.getString("timestamp");
				timestamp = 0l;
				if( !TextUtils.isEmpty(timestampText)){
					timestamp = Long.valueOf(timestampText);
				}
				// 时间戳更新时清空旧规则
				if (timestamp > ReduceRuleParser.lastTimestamp) {
					ReduceRuleParser.lastTimestamp = timestamp;
					ReduceRuleParser.rules.clear();
				}
				// With an equal or older timestamp the rules are kept and new entries are
				// appended, so a reply with timestamp 100 after lastTimestamp 100 adds its rules
				// next to the ones already held.
				jsonArray = new JSONArray(reduceInfo);
				if (jsonArray != null) {
					int i;
					for (i = 0; i < jsonArray.length(); i++) {
						// Each entry is parsed in its own try, so an entry missing a required
						// field is skipped and the rest are still added.
						try {
							JSONObject ruleJson = jsonArray.getJSONObject(i);
							ClientRule info = ReduceRuleParser.parseRule(ruleJson);
							ReduceRuleParser.rules.add(info);
							Logs.d("ReduceInfoRequest", "info = " + info);
						} catch (Exception e1) {
						}
					}
					Logs.d("ReduceInfoRequest", "parser ok");
				}
				/*
				 * 请求完成后调用
				 */
				applyPayTypes();
			}
		} catch (Exception e) {
			// 请求异常调用
			applyPayTypes();
			Logs.d("ReduceInfoRequest", "Request reduce info Exception:" + e);
		}
	}

	/*
	 * 执行优惠计算
	 */
	private static void applyPayTypes() {
		// Does nothing, and skips the UI refresh, when the current order is absent or has no pay
		// types.
		ChannelInfo orderInfo = PayOrderSession.getOrderInfo(CommonVars.gameId);
		if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getPayTypes())) {
			// Pay types are a comma-separated code list (PayCtrl.selectPay); empty entries, e.g.
			// from "A,,B", are skipped.
			String payTypes[] = orderInfo.getPayTypes().split(",");
			if (payTypes.length > 0) {
				List<PayType> payTypeList = new ArrayList<PayType>();
				for (String payTypeId : payTypes) {
					if (!TextUtils.isEmpty(payTypeId)) {
						PayType payMethod = PayType.fromCode(payTypeId);
						payTypeList.add(payMethod);
					}
				}
				// Each non-empty code becomes one PayType in list order; once the discounts are
				// written to the order, refreshUI redraws with them.
				applyReduceToPayMethods(PayOrderSession.getOrderInfo(CommonVars.gameId), payTypeList);
				ViewController.getInstance().refreshUI();
			}
		}
	}

	/**
	 * Evaluates the shared rules once per pay method against the order amount and writes the
	 * resulting map to the order as its privileges. With no rules, no order or no methods it
	 * returns at once and leaves the privileges as they were, which right after a response parse
	 * is null.
	 */
	public static void applyReduceToPayMethods(ChannelInfo orderInfo, List<PayType> methods) {
		Logs.d("ReduceInfoRequest", "handleReduceInfo start");
		if (ReduceRuleParser.rules.isEmpty() || orderInfo == null || methods == null) {
			return;
		}
		// One context is reused for every method: channel and game stay fixed while amount and pay
		// type id are overwritten each pass.
		RuleContext context = new RuleContext();
		context.setChannelId(CommonVars.channelId);
		context.setGameId(CommonVars.gameId);
		Map<PayType, RuleAmount> privileges = new HashMap<PayType, RuleAmount>();
		for (Iterator<PayType> iterator = methods.iterator(); iterator.hasNext();) {
			PayType payMethod = iterator.next();
			// The amount string goes through Double and BigDecimal.valueOf, so "6.00" becomes 6.0;
			// a non-numeric amount throws out of this method.
			Double amount = Double.valueOf(orderInfo.getOrderAmount());
			context.setOrderAmount(BigDecimal.valueOf(amount));
			context.setPayTypeId(payMethod.getId());
			Logs.d("ReduceInfoRequest", "payMethod = " + payMethod + ";amount=" + amount);
			// The first rule that passes every check wins. A null result leaves no entry for this
			// method, which getReduceAmount reads as 0 and isReduceAvailable as false.
			RuleAmount privilege = ReduceRuleEvaluator.matchPrivilege(ReduceRuleParser.rules, context);
			if (privilege != null) {
				privileges.put(payMethod, privilege);
				Logs.d("ReduceInfoRequest", "privilege=" + privilege);
			}
		}
		// Replaces the whole map, so a method that matched on an earlier call but not now loses
		// its discount.
		orderInfo.setPrivileges(privileges);
	}

	/** 解析立减优惠信息 */
	private static List<ReduceBeanForJyApp> parseReduceInfo(String data) {

		// Reads the same reply shape as handleReduceResponse but builds ReduceBeanForJyApp display
		// offers. Returns null when the response is not a success or fails before the list is
		// created, and an empty list when no entry qualifies.
		Analytics.record("pay", "parser1", "解析立减优惠");
		List<ReduceBeanForJyApp> reduceBeans = null;
		try {
			PayResponse response = new PayResponse(data);
			if (response.isSuccess()) {
				ChannelInfo orderInfo = PayOrderSession.getOrderInfo(CommonVars.gameId);
				if (orderInfo != null) {
					orderInfo.setPrivileges(null);
				}
				JSONObject jsonObj = new JSONObject(response.getData().toString());
				if (jsonObj == null) {
					return null;
				}
				String reduceInfo = jsonObj.getString("reduce_info");
				String timestampText = jsonObj.getString("timestamp");
				Long timestamp = 0l;
				if( !TextUtils.isEmpty(timestampText)){
					timestamp = Long.valueOf(timestampText);
				}
				// 时间戳更新时清空旧规则
				if (timestamp > ReduceRuleParser.lastTimestamp) {
					// This path clears ReduceRuleParser.rules without adding ClientRule entries,
					// so applyReduceToPayMethods finds no rules afterwards until
					// handleReduceResponse fills them again.
					ReduceRuleParser.lastTimestamp = timestamp;
					ReduceRuleParser.rules.clear();
				}

				JSONArray jsonArray = new JSONArray(reduceInfo);
				reduceBeans = new ArrayList<ReduceBeanForJyApp>();
				if (jsonArray == null) {
					return reduceBeans;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject reduceJson = jsonArray.getJSONObject(i);
						ReduceBeanForJyApp reduceBean = new ReduceBeanForJyApp();
						reduceBean.setEvent_id(reduceJson.optString("event_id"));
						reduceBean.setMain_pays(reduceJson.optString("main_pays"));
						reduceBean.setTips(reduceJson.optString("tips"));
						
						Privilege privilege = new Privilege();
						
						// An entry without a privilege object is only logged, never added to the
						// list.
						JSONObject privilegeJson = reduceJson.optJSONObject("privilege");
						if (privilegeJson != null) {
							privilege.setId(privilegeJson.optString("id"));
							privilege.setValue(privilegeJson.optDouble("value"));
							
							reduceBean.setPrivilege(privilege);
							
							// A missing order info or a non-numeric amount throws here, which
							// drops this entry through the catch below.
							String orderAmount = PayOrderSession.getOrderInfo(CommonVars.gameId).getOrderAmount();
							BigDecimal totalOrderAmount = new BigDecimal(orderAmount);
							// A missing value is NaN, and BigDecimal.valueOf(NaN) throws, so that
							// entry is dropped by the catch below.
							BigDecimal privilegeAmount = BigDecimal.valueOf(privilege.getValue());
							
							// An offer is kept only when it is strictly below the order amount.
							// With an order of 6, a value of 5.5 is kept, while 6 or 7 is dropped
							// and recorded as larger than the original price.
							if(totalOrderAmount.compareTo(privilegeAmount) > 0){
								reduceBeans.add(reduceBean);
							}else{
								Analytics.record("TAG_FOR_PREFERENTIAL", "优惠比原价还大", "privileageObj:" + privilegeJson);
							}
						}
						Analytics.record("pay", "parser1", "privileageObj:" + privilegeJson);
					} catch (Exception e1) {
						e1.printStackTrace();
						Analytics.record("pay", "parser1", "解析立减优惠错误" + e1.getMessage());
					}
				}
				Logs.d("ReduceInfoRequest", "parser ok");
			}
		} catch (Exception e) {
			// 请求异常调用
			Logs.d("ReduceInfoRequest", "Request reduce info Exception:" + e);
		}

		return reduceBeans;
	}
}
