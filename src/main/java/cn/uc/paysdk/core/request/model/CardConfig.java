/*
 * Parses a card channel's card types in array order; a missing card_types array leaves the list
 * empty, and callers get the internal list itself.
 */
package cn.uc.paysdk.core.request.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡渠道配置: the card types the channel accepts.
 */
public class CardConfig {
	private final List<CardType> cardTypes = new ArrayList<CardType>();

	/** {"card_types": [{...}, ...]}. */
	CardConfig(JSONObject json) {
		JSONArray array = json.optJSONArray("card_types");
		for (int i = 0; array != null && i < array.length(); i++) {
			cardTypes.add(new CardType(array.optJSONObject(i)));
		}
	}

	public List<CardType> getCardTypes() {
		return cardTypes;
	}
}
