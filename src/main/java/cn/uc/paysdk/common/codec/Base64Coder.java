package cn.uc.paysdk.common.codec;

import android.util.Base64;

import cn.uc.paysdk.base.crypto.CryptoException;

/**
 * Base64 解码.
 */
public class Base64Coder {

	/**
	 * @param base64
	 *            Base64 文本
	 * @return 解码后的字节
	 * @throws CryptoException
	 *             文本不是合法的 Base64
	 */
	public static byte[] decode(String base64) throws CryptoException {
		try {
			return Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new CryptoException("bad base64", e);
		}
	}
}
