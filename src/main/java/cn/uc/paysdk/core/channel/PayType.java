package cn.uc.paysdk.core.channel;

/**
 * 支付渠道.
 * code: 支付类型编码(非数字), 用于支付参数 "pay_type" 和界面的渠道列表;
 * id: 数字编号, 用于立减规则的 payType 列表, 首位与 {@link PayTypeUtil} 的类别一致
 * (1 余额, 2 支付宝, 3 充值卡, 4 银行卡, 5 运营商, 6 微信, 7 QQ);
 * name: 显示名称, 也用于匹配应用优惠的 main_pays.
 */
public enum PayType {
	OPERATOR_CHINA_MOBILE("CMCC", "501", "中国移动"),
	OPERATOR_CHINA_UNICOM("CUCC", "502", "中国联通"),
	OPERATOR_CHINA_TELECOM("CTCC", "503", "中国电信"),
	SMS_UNIFY("SMS", "500", "短信支付"),
	ALIPAY_207("ALIPAY", "207", "支付宝"),
	ALIPAY_BANK("ALIPAY_BANK", "402", "支付宝银行卡"),
	BANK("BANK", "401", "银行卡"),
	WECHAT("WECHAT", "601", "微信"),
	NOW_WECHAT_SDK("NOW_WECHAT", "602", "微信支付"),
	WECHAT_H5PAY("WECHAT_H5", "603", "微信H5"),
	QQ_H5PAY("QQ_H5", "701", "QQ钱包"),
	CARD_301_MOBILE("CARD_CMCC", "301", "移动充值卡"),
	CARD_302_UNICOM("CARD_CUCC", "302", "联通充值卡"),
	CARD_303_TELECOM("CARD_CTCC", "303", "电信充值卡"),
	CARD_PAY_UNIFY("CARD", "300", "充值卡"),
	UPOINTER_PAY_102("UPOINT", "102", "余额");

	private final String code;
	private final String id;
	private final String name;

	private PayType(String code, String id, String name) {
		this.code = code;
		this.id = id;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 按编码查找(忽略大小写、首尾空格), 没有则返回null
	 */
	public static PayType fromCode(String code) {
		if (code != null) {
			String c = code.trim();
			for (PayType t : values()) {
				if (t.code.equalsIgnoreCase(c)) {
					return t;
				}
			}
		}
		return null;
	}
}
