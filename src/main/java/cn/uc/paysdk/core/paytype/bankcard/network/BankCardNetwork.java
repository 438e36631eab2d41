package cn.uc.paysdk.core.paytype.bankcard.network;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一张已绑定的银行卡 (bind id, bank, card type, first and last digits), plus the one cache of the
 * user's bound cards. The cache is read under three names (cardList, networks, boundCards), which
 * all refer to the same list; BankCardRequests fills it from the pay centre and removes unbound
 * cards from it.
 */
public class BankCardNetwork {

	/** 已绑定银行卡列表. */
	public static final List<BankCardNetwork> cardList = new CopyOnWriteArrayList<BankCardNetwork>();
	/** 同 cardList. */
	public static final List<BankCardNetwork> networks = cardList;
	/** 同 cardList. */
	public static final List<BankCardNetwork> boundCards = cardList;

	private final String bindId;
	private final String bankName;
	private final String bankCode;
	/** "2" 信用卡, otherwise 储蓄卡. */
	private final String cardType;
	private final String prefix;
	private final String tailNumber;

	/**
	 * One card of the pay centre's bound-card list: bind_id, bank_name, bank_code, card_type,
	 * prefix (first digits) and tail (last digits).
	 */
	BankCardNetwork(JSONObject card) {
		bindId = card.optString("bind_id");
		bankName = card.optString("bank_name");
		bankCode = card.optString("bank_code");
		cardType = card.optString("card_type");
		prefix = card.optString("prefix");
		tailNumber = card.optString("tail");
	}

	public String getBindId() {
		return bindId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getCardType() {
		return cardType;
	}

	public String getBankType() { return getCardType(); }

	public String getPrefix() {
		return prefix;
	}

	public String getTailNumber() {
		return tailNumber;
	}

	public String getSuffix() { return getTailNumber(); }
}
