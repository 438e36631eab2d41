package cn.uc.paysdk.common.sign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 生成待签名串：参数按键名升序排列，以 "k1=v1&k2=v2" 连接；
 * 键 "sign"、空值以及指定排除的键不参与签名.
 */
public class ParamSigner {

	/** 默认签名方式 (secure_mode) */
	public static final String DEFAULT_SECURE_MODE = "RSA";

	/**
	 * 生成待签名串.
	 * 
	 * @param params
	 *            请求参数
	 * @param excludeKeys
	 *            另外不参与签名的键，可为 null
	 * @param urlEncode
	 *            值是否先做 UTF-8 URL 编码
	 * @return 待签名串
	 * @throws UnsupportedEncodingException
	 *             不支持 UTF-8 时
	 */
	public static String buildSignString(Map<String, String> params, String[] excludeKeys, boolean urlEncode)
			throws UnsupportedEncodingException {
		List<String> excluded = excludeKeys == null ? new ArrayList<String>() : Arrays.asList(excludeKeys);
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if ("sign".equals(key) || excluded.contains(key) || value == null || value.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(urlEncode ? URLEncoder.encode(value, "UTF-8") : value);
		}
		return sb.toString();
	}
}
