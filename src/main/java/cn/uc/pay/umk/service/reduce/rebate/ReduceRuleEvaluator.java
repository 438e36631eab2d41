/*
 * Picks which client-side reduce rule applies to a purchase and computes its discount.
 * matchPrivilege walks the rules in list order and returns the amount and privilege id of the
 * first rule whose FO flag, pay type, channel, zone and order-amount conditions all pass. Each
 * failed check throws IllegalArgumentException, which moves on to the next rule. calcDiscount
 * turns the rule's rebate type and value into an amount capped by the rule maximum and the order
 * total, and checkCondition tests the amount against the rule's operator map.
 */
package cn.uc.pay.umk.service.reduce.rebate;

import cn.uc.pay.umk.service.reduce.domain.rule.ClientRule;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleAmount;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleContext;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleLimits;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReduceRuleEvaluator {
	/**
	 * Rebate type codes read by calcDiscount: 1 is a fixed amount, 2 a percentage of the order
	 * amount.
	 */
	private static final Integer TYPE_FIXED = 1;
	private static final Integer TYPE_PERCENT = 2;

	/**
	 * 根据传入的context匹配优惠规则返回优惠金额和优惠活动id
	 * @param rules 优惠规则列表
	 * @param context 商品及其他相关参数
	 * @return 优惠信息
	 */
	public static RuleAmount matchPrivilege(List<ClientRule> rules, RuleContext context) {
		for (ClientRule rule : rules) {
			try {
				// Missing fields, a null context and failed matches all throw the same exception,
				// so the catch below treats them alike and tries the next rule; other exception
				// types are not caught and leave the method.
				if (rule == null || rule.getPrivilegeId() == null) {
					throw new IllegalArgumentException("传入的优惠公式不存在");
				}

				if (rule.getRebateValue() == null) {
					throw new IllegalArgumentException("传入的返利数值为空");
				}

				if (rule.getRebateType() == null) {
					throw new IllegalArgumentException("传入的返利类型为空");
				}

				if (context == null) {
					throw new IllegalArgumentException("传入的上下文信息为空");
				}
				// 是否限定为FO用户
				if (rule.isFo() && !rule.isCurrentUserFo()) {
					throw new IllegalArgumentException("currentUserFo不符合规则");
				}

				// 匹配支付方式,传入的payTypeId不在规则指定的支付方式列表内，则进下一条规则
				if (rule.getPayType() != null && context.getPayTypeId() != null
						&& !"".equals(context.getPayTypeId().trim())) {
					// The context value is trimmed but the rule's entries are compared as stored,
					// so a match needs an exactly equal entry. A null or blank context id skips
					// this filter entirely, and so does a rule with no list.
					if (!rule.getPayType().contains(context.getPayTypeId().trim())) {
						throw new IllegalArgumentException("pay_type_id不符合规则");
					}
				}

				// 匹配渠道ID,传入的渠道ID不在规则匹配的渠道ID列表中，进下一条规则
				if (rule.getChannelId() != null && context.getChannelId() != null
						&& !"".equals(context.getChannelId().trim())) {
					if (!rule.getChannelId().contains(context.getChannelId().trim())) {
						throw new IllegalArgumentException("channel_id不符合规则");
					}
				}
				// 匹配分区信息,传入的分区ID不在规则指定的分区ID列表中，进下一条规则
				if (rule.getZone() != null && context.getZoneId() != null
						&& !"".equals(context.getZoneId().trim())) {
					if (!rule.getZone().contains(context.getZoneId().trim())) {
						throw new IllegalArgumentException("zone_id不符合规则");
					}
				}

				// The amount check runs only when both the context amount and the rule's condition
				// map exist. An unsupported operator throws from checkCondition and also skips the
				// rule.
				if (context.getOrderAmount() != null && rule.getReduction() != null) {
					if (!checkCondition(rule.getReduction(), context.getOrderAmount())) {
						throw new IllegalArgumentException("order_amount不符合规则");
					}
				}

				// RuleLimits carries the rebate value in maxCount and the rebate type in minCount,
				// which is how calcDiscount reads them.
				RuleLimits limits = new RuleLimits();
				limits.setMaxCount(rule.getRebateValue());
				limits.setMinCount(rule.getRebateType());
				limits.setMaxAmount(rule.getRebateMaxValue());
				RuleAmount privilege = new RuleAmount();
				// For a percentage rule with no order amount the amount is null, and the privilege
				// is still returned.
				privilege.setAmount(calcDiscount(context.getOrderAmount(), limits));
				privilege.setId(rule.getPrivilegeId());
				return privilege;
			} catch (IllegalArgumentException e) {
				// 验证失败进入下一个规则
				continue;
			}

		}
		return null;
	}

	/**
	 * Example for type 2 with value 15 on an order of 35: 35 × 15 / 100 = 5.25, cut to 5 if the
	 * rule maximum is 5, otherwise truncated to 5.2. Type 1 with value 10 on an order of 6 is
	 * capped to the total, giving 6.0. Any other type gives 0.0.
	 */
	public static BigDecimal calcDiscount(BigDecimal totalAmount, RuleLimits limits) {
		BigDecimal discount = BigDecimal.ZERO;

		// intValue drops any fraction of the stored rebate value.
		discount = new BigDecimal(limits.getMaxCount().intValue());
		if (TYPE_FIXED != limits.getMinCount()) {// 打折
			if (TYPE_PERCENT == limits.getMinCount()) {
				if (totalAmount == null) {
					return null;
				}
				// Dividing by 100 always gives a terminating decimal, so divide without a scale
				// cannot throw here.
				discount = totalAmount.multiply(discount).divide(new BigDecimal(100));
			} else {
				discount = BigDecimal.ZERO;
			}
		}

		if (limits.getMaxAmount() != null) {
			if (discount.compareTo(limits.getMaxAmount()) > 0) {
				discount = limits.getMaxAmount();
			}
		}

		// 优惠后的金额不能大于总金额
		if (totalAmount != null) {
			if (discount != null && discount.compareTo(totalAmount) > 0) {
				discount = totalAmount;
			}
		}

		// ROUND_DOWN truncates to one decimal place, so 5.29 becomes 5.2 and the result never
		// rises above the caps applied before.
		return discount.setScale(1, BigDecimal.ROUND_DOWN);
	}

	/**
	 * Each context maps to its own first-match result, with a null value when no rule matched it.
	 */
	public static Map<RuleContext, RuleAmount> matchAllPrivileges(List<ClientRule> rules,
			List<RuleContext> contexts) {
		Map<RuleContext, RuleAmount> result = new HashMap<RuleContext, RuleAmount>();
		for (RuleContext context : contexts) {
			result.put(context, matchPrivilege(rules, context));
		}
		return result;
	}

	/**
	 * Every operator entry must hold, and the loop stops at the first one that fails. With {">=":
	 * 10, "<": 50} an amount of 30 passes and 60 fails; an empty map returns true.
	 */
	public static boolean checkCondition(Map<String, Long> reduction, BigDecimal orderAmount)
			throws IllegalArgumentException {
		boolean success = true;

		for (String operator : reduction.keySet()) {
			BigDecimal comparedDigital = new BigDecimal(reduction.get(operator));
			if (">=".equals(operator)) {
				if (orderAmount.compareTo(comparedDigital) >= 0) {
					success = true;
				} else {
					success = false;
				}
			} else if ("<".equals(operator)) {
				if (orderAmount.compareTo(comparedDigital) < 0) {
					success = true;
				} else {
					success = false;
				}
			} else if (">".equals(operator)) {
				if (orderAmount.compareTo(comparedDigital) > 0) {
					success = true;
				} else {
					success = false;
				}
			} else if ("<=".equals(operator)) {
				if (orderAmount.compareTo(comparedDigital) <= 0) {
					success = true;
				} else {
					success = false;
				}

			} else if ("==".equals(operator)) {
				if (orderAmount.compareTo(comparedDigital) == 0) {
					success = true;
				} else {
					success = false;
				}
			} else {
				// An unknown operator throws even when earlier entries passed, so matchPrivilege
				// skips the whole rule.
				throw new IllegalArgumentException("不被支持的操作符,oprator:" + operator);
			}
			if (!success) {
				break;
			}
		}
		return success;
	}

}
