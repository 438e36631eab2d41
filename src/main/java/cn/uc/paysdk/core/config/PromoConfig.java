package cn.uc.paysdk.core.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付面板上的推广公告（跑马灯），按位置 key 存放。
 */
public class PromoConfig {

	/**
	 * 是否在支付面板上展示公告；默认关闭。
	 */
	public static boolean enabled = false;

	private static final Map<String, PromoConfig> configs = new HashMap<String, PromoConfig>();

	/** 公告内容（HTML，链接写在 &lt;a href=…&gt; 里） */
	private final String html;
	/** 公告链接 */
	private final String link;

	public PromoConfig(String html, String link) {
		this.html = html;
		this.link = link;
	}

	/**
	 * @param key 位置，如 "ugc_psdk_index"
	 * @return 该位置的公告，没有时为 null
	 */
	public static PromoConfig forKey(String key) {
		return configs.get(key);
	}

	public String getHtml() {
		return html;
	}

	public String getLink() {
		return link;
	}
}
