/*
 * Helpers for MD5 digests of strings and files, returned as 32 lowercase hex characters, and a
 * reversible UTF-8 plus Base64 encoding. The file digest logs failures and returns null, and the
 * string digest throws.
 */
package cn.uc.paysdk.base.crypto;

import android.util.Base64;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与编码工具：MD5 摘要 (字符串、文件)，以及可逆的 encode/decode (UTF-8 + Base64，仅为编码，不是加密).
 */
public class CryptoUtils {

	private static final String TAG = "CryptoUtils";

	/**
	 * @return 字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return toHex(md.digest(text.getBytes("UTF-8")));
	}

	/**
	 * @return 文件内容的 MD5 (32 位小写十六进制)；文件不可读时返回 null
	 */
	public static String fileMd5(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// Reading in 8 KB chunks keeps large files out of memory; only the n bytes actually
			// read go into the digest.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (IOException e) {
			Logs.w(TAG, "md5 of " + path + " failed: " + e.toString());
		} catch (NoSuchAlgorithmException e) {
			Logs.w(TAG, "md5 of " + path + " failed: " + e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 已读完，忽略
				}
			}
		}
		// Reached only after an I/O or algorithm failure has been logged.
		return null;
	}

	/**
	 * 编码文本 (UTF-8 字节再 Base64)，与 decode 互逆.
	 */
	public static byte[] encode(String text) throws CryptoException {
		try {
			// NO_WRAP gives one line with no line breaks, and decode uses the same flag so the two
			// stay inverse.
			return Base64.encode(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException("encode failed", e);
		}
	}

	/**
	 * 解码 encode 的结果.
	 * 
	 * @throws IllegalArgumentException
	 *             数据不是合法的 Base64
	 */
	public static String decode(byte[] data) throws UnsupportedEncodingException {
		return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two hex digits, high nibble first; masking with 0xF drops sign
			// extension, e.g. byte 0xA5 shifts to -6, masks to 10 and gives "a", then "5", so
			// "a5".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
