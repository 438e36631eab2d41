/*
 * Sorts pay types into groups and builds the list of pay types an order may use. getPayTypes takes
 * codes from the order, then from the stored auth data of the order's game, and otherwise falls
 * back to a fixed default list headed by the SIM operator's type. Every result passes one filter:
 * an operator SMS type survives only when it matches the operator resolved from
 * CommonVars.operatorName.
 */
package cn.uc.paysdk.core.control;

import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.channel.PayTypeUtil;
import cn.uc.paysdk.core.device.SimInfoProvider;
import cn.uc.paysdk.core.request.AuthStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付方式的分类和订单可用支付方式的计算. 所有方法都接受null.
 */
public class PayCheckHelper {

	/** 游戏没有指定支付方式时收银台提供的支付方式(话费支付另按SIM卡运营商加入) */
	private static final PayType[] DEFAULT_PAY_TYPES = { PayType.ALIPAY_207, PayType.WECHAT, PayType.BANK,
			PayType.UPOINTER_PAY_102, PayType.CARD_PAY_UNIFY, PayType.QQ_H5PAY };

	/**
	 * 获取可使用的支付方式: 订单的 pay_type(逗号分隔的编码)指定的支付方式; 没有指定时为授权数据的
	 * "pay_types"(同格式), 也没有时为默认的支付方式. 话费支付只保留本机SIM卡运营商的
	 */
	public static List<PayType> getPayTypes(ChannelInfo order) {
		List<PayType> candidates = new ArrayList<PayType>();
		String codes = order == null ? null : order.getPayType();
		// Auth data is read only when the order exists and names no codes; a null order skips both
		// and lands on the defaults.
		if (TextUtils.isEmpty(codes) && order != null) {
			JSONObject auth = AuthStore.getData(order.getGameId());
			codes = auth == null ? null : auth.optString("pay_types", null);
		}
		if (!TextUtils.isEmpty(codes)) {
			// Each code is looked up with PayType.fromCode; codes it does not recognise (null) are
			// dropped, and a repeated code keeps only its first position, so "a,b,a" gives a then
			// b when both are known.
			for (String code : codes.split(",")) {
				PayType t = PayType.fromCode(code);
				if (t != null && !candidates.contains(t)) {
					candidates.add(t);
				}
			}
		} else {
			// The default branch puts the SIM operator's type first, when the operator is known,
			// ahead of the six fixed types.
			PayType operator = SimInfoProvider.getOperatorPayType(CommonVars.operatorName);
			if (operator != null) {
				candidates.add(operator);
			}
			for (PayType t : DEFAULT_PAY_TYPES) {
				candidates.add(t);
			}
		}
		List<PayType> payTypes = new ArrayList<PayType>();
		for (PayType t : candidates) {
			// Operator types that don't match the SIM are removed here, for example a China Mobile
			// code on a China Telecom SIM; with an unknown operator every operator type is
			// removed.
			if (isOperatorSmsType(t) && !isOperatorUsable(t)) {
				continue;
			}
			payTypes.add(t);
		}
		return payTypes;
	}

	/**
	 * 话费(运营商短信计费, SELF渠道)支付方式
	 */
	public static boolean isOperatorSmsType(PayType payType) {
		return payType == PayType.OPERATOR_CHINA_MOBILE || payType == PayType.OPERATOR_CHINA_UNICOM
				|| payType == PayType.OPERATOR_CHINA_TELECOM;
	}

	/**
	 * 运营商计费SDK(SELF渠道)自行计费的话费支付方式; 联通除外, 它按短信验证码计费, 只走支付中心的验证码页
	 */
	public static boolean isCarrierBilled(PayType payType) {
		return isOperatorSmsType(payType) && payType != PayType.OPERATOR_CHINA_UNICOM;
	}

	/**
	 * 不参加立减的支付方式: 话费支付和充值卡(金额固定)
	 */
	public static boolean isReduceExcluded(PayType payType) {
		// Null counts as excluded, so a missing pay type never gets an offer.
		return payType == null || PayTypeUtil.isOperatorPay(payType) || PayTypeUtil.isCardPay(payType);
	}

	/**
	 * 在充值卡页面完成的支付方式
	 */
	public static boolean isQuickPay(PayType payType) {
		return payType != null && PayTypeUtil.isCardPay(payType);
	}

	public static boolean isDirectPay(PayType payType) {
		// Gives the same answer as isQuickPay for every input.
		return isQuickPay(payType);
	}

	/**
	 * 在渠道列表里选中后回到主页面、由支付按钮发起的支付方式: 余额(主页面只以余额方式接回, 见 PayMainLayout.updatePayTypeButton)
	 */
	public static boolean isPendingPay(PayType payType) {
		return payType == PayType.UPOINTER_PAY_102;
	}

	/**
	 * 话费支付可用: 是本机SIM卡的运营商. 运营商SDK在用时("SELF")由它计费, 否则("OTHER")走支付中心的短信支付
	 */
	private static boolean isOperatorUsable(PayType payType) {
		// Identity comparison against the SIM's type, so when the operator is unknown (null) none
		// of the operator types passed in by getPayTypes match.
		return payType == SimInfoProvider.getOperatorPayType(CommonVars.operatorName);
	}
}
