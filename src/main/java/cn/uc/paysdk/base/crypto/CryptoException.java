/*
 * Checked exception for encoding or decoding failures, with a constructor that keeps the
 * underlying cause.
 */
package cn.uc.paysdk.base.crypto;

/**
 * 编码或解码失败.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
