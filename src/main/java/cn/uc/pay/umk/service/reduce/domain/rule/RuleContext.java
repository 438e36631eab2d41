/*
 * Carries the facts of one order that a rule is checked against: zone id, pay type id, channel id,
 * game id and the order total. It has only plain accessors and a map-style toString.
 */
package cn.uc.pay.umk.service.reduce.domain.rule;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class RuleContext {
	/** 终端号Id */
	private String zoneId;

	/** 支付类型Id */
	private String payTypeId;

	/** 支付渠道Id */
	private String channelId;

	/** 订单总金额 */
	private BigDecimal orderAmount;
	
	/**
	 * Unlike the other fields it has no doc comment, but it is still set, read and included in
	 * toString like them.
	 */
	private String gameId;


    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

	public BigDecimal getOrderAmount() {

		return orderAmount;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}

	@Override
	public String toString() {
		// Key order in the printed map comes from HashMap hashing, not from the put order below,
		// and any unset field prints as "null".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("zoneId", zoneId);
		map.put("payTypeId", payTypeId);
		map.put("orderAmount", orderAmount);
		map.put("channelId", channelId);
		map.put("gameId",gameId);
		return map.toString();
	}

}
