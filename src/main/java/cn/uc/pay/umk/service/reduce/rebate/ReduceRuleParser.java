/*
 * Holds the shared client rule list, turns server JSON into ClientRule objects, and answers
 * per-pay-type discount queries. Those queries read the privileges map that
 * ReduceInfoRequest.applyReduceToPayMethods stores on the current order. rules and lastTimestamp
 * are static state written by ReduceInfoRequest, which clears the list when a newer timestamp
 * arrives. The query methods look the order up through PayOrderSession by CommonVars.gameId.
 */
package cn.uc.pay.umk.service.reduce.rebate;

import cn.uc.pay.umk.service.reduce.domain.rule.ClientRule;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleAmount;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.control.PayCheckHelper;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReduceRuleParser {

	/**
	 * Filled by ReduceInfoRequest.handleReduceResponse and cleared on a newer timestamp;
	 * ReduceRuleEvaluator.matchPrivilege reads it in order, so earlier rules take precedence.
	 */
	public static ArrayList<ClientRule> rules = new ArrayList<ClientRule>();
	public static Long lastTimestamp = 0l;// 规则下发时间戳

	public static ClientRule parseRule(JSONObject jsonObj) throws JSONException {
		ClientRule rule = new ClientRule();
		// privilegeId, rebateType and rebateValue are required: getLong and getInt throw
		// JSONException when they are missing or not numeric, and the caller then skips the entry.
		// The two flags default to false when absent.
		rule.setPrivilegeId(jsonObj.getLong("privilegeId"));
		rule.setRebateType(jsonObj.getInt("rebateType"));
		rule.setRebateValue(jsonObj.getInt("rebateValue"));
		rule.setCurrentUserFo(jsonObj.optBoolean("currentUserFo"));
		rule.setFo(jsonObj.optBoolean("isFo"));
		rule.setCurrentUserFo(jsonObj.optBoolean("currentUserFo"));
		// optDouble gives NaN for a missing or non-numeric key, which leaves the maximum unset so
		// calcDiscount applies no cap.
		double maxValue = jsonObj.optDouble("rebateMaxValue");
		if (!Double.isNaN(maxValue)) {
			// valueOf takes the double's decimal form, so 2.3 stays 2.3 and not 2.2999...
			rule.setRebateMaxValue(BigDecimal.valueOf(maxValue));
		}
		// reduction maps comparison operators to whole-number bounds, e.g. {">=": 10} for orders
		// of at least 10; a non-numeric bound throws and discards the whole rule.
		JSONObject reductionJsonObj = jsonObj.optJSONObject("reduction");
		if (null != reductionJsonObj) {
			Iterator<String> it = reductionJsonObj.keys();
			Map<String, Long> map = new HashMap<String, Long>();
			while (it.hasNext()) {
				String key = it.next();
				long value = reductionJsonObj.getLong(key);
				map.put(key, value);
			}
			rule.setReduction(map);
		}
		// Absent channelId or payType arrays leave the lists null, which ReduceRuleEvaluator
		// treats as matching any channel or pay type.
		JSONArray jsonChannelIds = jsonObj.optJSONArray("channelId");
		if (null != jsonChannelIds) {
			List<String> channelIds = new ArrayList<String>();
			for (int idx = 0; idx < jsonChannelIds.length(); idx ++) {
				String id = jsonChannelIds.getString(idx);
				channelIds.add(id);
			}
			rule.setChannelId(channelIds);
		}
		JSONArray jsonPayTypes = jsonObj.optJSONArray("payType");
		if (null != jsonPayTypes) {
			List<String> payTypes = new ArrayList<String>();
			for (int idx = 0; idx < jsonPayTypes.length(); idx ++) {
				String id = jsonPayTypes.getString(idx);
				payTypes.add(id);
			}
			rule.setPayType(payTypes);
		}
		return rule;
	}

	/**
	 * 返回指定支付方式的立减金额，且不超过 totalDiscount
	 */

	public static String getReduceAmount(String totalDiscount, String payTypeId) {
		// Example: a matched privilege of 5.0 with totalDiscount "3" returns "3"; with "8" it
		// returns "5.0". totalDiscount is parsed only when a privilege exists, so its format
		// matters only then.
		PayType payMethod = PayType.fromCode(payTypeId);
		Map<PayType, RuleAmount> privileges = PayOrderSession.getOrderInfo(CommonVars.gameId).getPrivileges();
		BigDecimal discount = new BigDecimal(0);
		// A pay type without a matched rule has no entry and gets 0.
		if (privileges != null && privileges.get(payMethod) != null) {
			RuleAmount privilege = privileges.get(payMethod);
			discount = privilege.getAmount();
			BigDecimal totalReduce = new BigDecimal(totalDiscount);
			if (discount.compareTo(totalReduce) > 0) {
				discount = totalReduce;
			}
		}
		return discount.toString();
	}

	/**
	 * 判断指定支付方式是否有优惠
	 * @param shouldLog 指定在有优惠的情况下是否记日志 
	 */
	public static boolean isReduceAvailable(String payTypeId, boolean shouldLog){
		PayType methodType = PayType.fromCode(payTypeId);
		Map<PayType, RuleAmount> privileges = PayOrderSession.getOrderInfo(CommonVars.gameId).getPrivileges();
		boolean visible = false;
		if (privileges == null) {
			return false;
		}
		// Pay types excluded by PayCheckHelper report no discount even when a rule matched them.
		if (PayCheckHelper.isReduceExcluded(PayType.fromCode(payTypeId))) {
			return false;
		}
		RuleAmount privilege = privileges.get(methodType);
		BigDecimal discount = null;
		if (privilege != null) {
			discount = privileges.get(methodType).getAmount();
			// A zero or null amount, as from a percentage rule with no order amount, counts as no
			// discount.
			if (discount != null && discount.compareTo(BigDecimal.ZERO) > 0) {
				visible = true;
				if(shouldLog){
					Logs.stat("ReduceInfo", "showReduce", "payMethod=" + methodType.getId() + "&disCount=" + discount);
				}
			} else {
				visible = false;
			}
		}
		return visible;
	}
	
	/**
	 * 检查所指定的支付方式是否有优惠
	 */
	public static boolean hasAnyReduce(List<PayType> methods){
		// Stops at the first pay type with a positive discount. shouldLog is false, so checking
		// here writes no showReduce stat, and a null or empty list gives false.
		boolean visible = false;
		if(methods != null){
			for (Iterator<PayType> iterator = methods.iterator(); iterator.hasNext();) {
				PayType methodType = iterator.next();
				visible = isReduceAvailable(methodType.getCode(), false);
				if(visible){
					break;
				}
			}
		}
		return visible;
	}
}
