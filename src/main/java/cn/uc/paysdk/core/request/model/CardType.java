package cn.uc.paysdk.core.request.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种充值卡 (移动, 联通, 电信): its name and code, the face values it accepts, and the number and
 * password formats of its cards.
 */
public class CardType {
	/** 卡号最大位数. */
	public static final int CARD_NO_MAX_LENGTH = 19;
	/** 密码最大位数. */
	public static final int CARD_PSW_MAX_LENGTH = 19;

	private final String name;
	private final String code;
	private final List<Integer> faceValues;
	private final List<CardFormat> formats = new ArrayList<CardFormat>();

	/**
	 * {"name": "联通卡", "code": "302", "face_values": [20, 30, 50], "formats": [{...}]}.
	 */
	CardType(JSONObject json) {
		name = json.optString("name");
		code = json.optString("code");
		faceValues = toIntList(json.optJSONArray("face_values"));
		JSONArray array = json.optJSONArray("formats");
		for (int i = 0; array != null && i < array.length(); i++) {
			formats.add(new CardFormat(array.optJSONObject(i)));
		}
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public List<Integer> getFaceValues() {
		return faceValues;
	}

	public List<CardFormat> getFormats() {
		return formats;
	}

	private static List<Integer> toIntList(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optInt(i));
		}
		return list;
	}

	/**
	 * 卡号密码格式: the card-number length, the allowed password lengths and the face values
	 * this format is limited to (empty = all of the type's).
	 */
	public static class CardFormat {
		public final int cardNoLength;
		public final List<Integer> pswLengths;
		public final List<Integer> faceValues;

		/** {"card_no_length": 15, "psw_lengths": [19], "face_values": []}. */
		CardFormat(JSONObject json) {
			cardNoLength = json.optInt("card_no_length");
			pswLengths = toIntList(json.optJSONArray("psw_lengths"));
			faceValues = toIntList(json.optJSONArray("face_values"));
		}
	}
}
