/*
 * Signs a UTF-8 string with SHA1withRSA, using a Base64 PKCS#8 private key, and returns the
 * signature as one-line Base64. Every failure, including a missing key, is logged and returns null
 * instead of throwing.
 */
package cn.uc.paysdk.common.crypto;

import android.util.Base64;

import cn.uc.paysdk.base.crypto.CryptoException;
import cn.uc.paysdk.common.codec.Base64Coder;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名 (SHA1withRSA).
 */
public class RsaSigner {

	private static final String TAG = "RsaSigner";

	private static final String ALGORITHM = "SHA1withRSA";

	/**
	 * 用私钥对数据签名.
	 * 
	 * @param data
	 *            待签名串 (按 UTF-8 取字节)
	 * @param privateKey
	 *            Base64 编码的 PKCS#8 RSA 私钥
	 * @return Base64 编码 (无换行) 的签名；私钥为空或无效时返回 null (服务端将拒绝该请求)
	 */
	public static String sign(String data, String privateKey) {
		// A null or empty key skips signing and returns null without throwing.
		if (privateKey == null || privateKey.length() == 0) {
			Logs.w(TAG, "no private key, request goes unsigned");
			return null;
		}
		try {
			// Base64Coder uses default flags, so a key text that contains line breaks still
			// decodes.
			byte[] keyBytes = Base64Coder.decode(privateKey);
			// Bytes that are not a PKCS#8 RSA key fail here with a GeneralSecurityException,
			// caught below.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			// The signed bytes are the UTF-8 form of data, so a verifier must sign or check the
			// same characters in the same encoding.
			signature.update(data.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, ready to send as a form value.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			Logs.w(TAG, "sign failed: " + e.toString());
		} catch (CryptoException e) {
			// 私钥不是合法的 Base64
			Logs.w(TAG, "sign failed: " + e.toString());
		} catch (UnsupportedEncodingException e) {
			Logs.w(TAG, "sign failed: " + e.toString());
		}
		// Shared fall-through for every caught failure after it has been logged.
		return null;
	}
}
