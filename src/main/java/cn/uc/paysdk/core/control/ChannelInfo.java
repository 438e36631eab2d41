/*
 * Holds one payment order as mutable string fields that callers fill through setters and read
 * back, often under several alias getters that resolve to the same field. The account, channel and
 * ticket values are copied from CommonVars once, when the object is built, and are final after
 * that. The amount and reduce fields feed PayHandler, which passes them to the pay app and derives
 * the amount due from them. getPayCode is the one getter that reads no field of this order and
 * asks PayCtrl instead.
 */
package cn.uc.paysdk.core.control;

import cn.uc.pay.umk.service.reduce.domain.rule.RuleAmount;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;

import java.util.Map;

/**
 * 一笔支付订单: 游戏信息、订单号、金额、商品、可用支付方式、所选支付方式、立减优惠和银行卡/充值卡信息.
 * 由PayCtrl.payForNormal创建并存入PayOrderSession, 各界面和请求从那里读取.
 * 同一个值的不同读取名(如 getAmount/getMoney/getPrice/getPayAmount)读的都是同一个字段.
 */
public class ChannelInfo {

	private String appName;
	private String cpOrderId;
	private String gameId;
	private String orderAmount;
	private String productName;
	/** 所选支付方式编码(PayType.getCode) */
	private String payType;
	/** 可用支付方式编码列表, 逗号分隔 */
	private String payTypes;
	private String attachInfo;
	private String notifyUrl;
	private String scene;
	private String buyDetail;

	/**
	 * Offer amount per pay type, as given by the caller; this class only stores and returns the
	 * map, so a map never set stays null.
	 */
	private Map<PayType, RuleAmount> privileges;
	/**
	 * With reduceAmount set, PayHandler.startPayApp sends the order amount minus it as pay_amount,
	 * for example 6.00 minus 1.50 gives 4.50; with it null the full order amount is sent. Both
	 * strings must parse as decimal numbers for that subtraction.
	 */
	private String reduceAmount;
	private String reduceId;

	private String bindId;
	private String cardType;
	private String cardNumber;
	private String cardPassword;
	/** 充值卡面值(整元), 不改订单金额 */
	private String cardAmount;
	private String bankCode;
	private String bankType;
	/**
	 * Written only by setUserBalance and read only by getUserBalance; getBalance returns the order
	 * amount instead.
	 */
	private String balance;

	/** 用户账号(银行卡绑定、上报用), 创建订单时的 user_id */
	private final String accountId;
	/** 渠道ID */
	private final String channelId;
	/** 会话票据 */
	private final String token;

	/**
	 * The three final fields take whatever CommonVars holds at this moment, so an order keeps
	 * these values even if CommonVars changes later.
	 */
	public ChannelInfo() {
		accountId = CommonVars.userId;
		channelId = CommonVars.channelId;
		token = CommonVars.serviceTicket;
	}

	// ---- 游戏/应用 ----

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		// Null becomes the empty string, so this and getGameName never return null; the other
		// getters return their fields as stored, null included.
		return appName == null ? "" : appName;
	}

	public String getGameName() {
		return getAppName();
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}

	// ---- 订单号 ----

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	/**
	 * getOrderId and getOrderNo both return the game's order id; no second order number is kept in
	 * this class.
	 */
	public String getOrderId() {
		return getCpOrderId();
	}

	public String getOrderNo() {
		return getCpOrderId();
	}

	// ---- 金额 ----

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getAmount() {
		return getOrderAmount();
	}

	public String getMoney() {
		return getOrderAmount();
	}

	public String getPrice() {
		return getOrderAmount();
	}

	public String getPayAmount() {
		return getOrderAmount();
	}

	/** 显示用的金额, 如 "6.00元" */
	public String getAmountText() {
		// Only appends the unit to the stored text, so the decimals shown are exactly those the
		// setter received, e.g. "6" shows as "6元".
		return getOrderAmount() + "元";
	}

	// ---- 商品 ----

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public String getGoodsName() {
		return getProductName();
	}

	// ---- 支付方式 ----

	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * PayCheckHelper.getPayTypes splits this value on commas to pick the offered pay types, and
	 * PayHandler sends it as "pay_type" both to the pay app and in the detail query.
	 */
	public String getPayType() {
		return payType;
	}

	public String getChannelType() {
		// Alias of the selected pay type, not of the payTypes list that getChannelCodes returns.
		return getPayType();
	}

	public void setPayTypes(String payTypes) {
		this.payTypes = payTypes;
	}

	public String getPayTypes() {
		return payTypes;
	}

	public String getChannelCodes() {
		return getPayTypes();
	}

	/** 支付参数 "pay_code" */
	public String getPayCode() {
		// Reads no field of this order: the value comes from PayCtrl's static state, so all orders
		// return the same code at a given moment.
		return PayCtrl.getPayCode();
	}

	// ---- 透传信息 ----

	public void setAttachInfo(String attachInfo) {
		this.attachInfo = attachInfo;
	}

	public String getAttachInfo() {
		return attachInfo;
	}

	public String getExtra() {
		return getAttachInfo();
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getScene() {
		return scene;
	}

	public void setBuyDetail(String buyDetail) {
		this.buyDetail = buyDetail;
	}

	public String getBuyDetail() {
		return buyDetail;
	}

	// ---- 立减优惠 ----

	public void setPrivileges(Map<PayType, RuleAmount> privileges) {
		this.privileges = privileges;
	}

	public Map<PayType, RuleAmount> getPrivileges() {
		return privileges;
	}

	public void setReduceAmount(String reduceAmount) {
		this.reduceAmount = reduceAmount;
	}

	public String getReduceAmount() {
		return reduceAmount;
	}

	public void setReduceId(String reduceId) {
		this.reduceId = reduceId;
	}

	public String getReduceId() {
		return reduceId;
	}

	// ---- 账号 ----

	public String getAccountId() {
		return accountId;
	}

	public String getOpenId() {
		// Same value as getAccountId, the user id captured at construction.
		return getAccountId();
	}

	public String getChannelId() {
		return channelId;
	}

	public String getToken() {
		return token;
	}

	/** 用户的余额点(U点)账户余额, 由支付中心的会话回复填入 */
	public void setUserBalance(String balance) {
		this.balance = balance;
	}

	public String getUserBalance() {
		return balance;
	}

	/** 本单待付的金额(充值卡页面: 低于它的面值不可选, 超出部分转存U点) */
	public String getBalance() {
		return getOrderAmount();
	}

	// ---- 银行卡/充值卡 ----

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getBindId() {
		return bindId;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardNo(String cardNo) {
		// Alias setter that writes the same field as setCardNumber, so the later call of either
		// one wins.
		setCardNumber(cardNo);
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardNo() {
		return getCardNumber();
	}

	public void setCardPassword(String cardPassword) {
		this.cardPassword = cardPassword;
	}

	public String getCardPassword() {
		return cardPassword;
	}

	public void setCardAmount(String cardAmount) {
		this.cardAmount = cardAmount;
	}

	public String getCardAmount() {
		return cardAmount;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getBankType() {
		return bankType;
	}
}
