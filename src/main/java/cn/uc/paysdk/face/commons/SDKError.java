/*
 * Checked exception carrying an error message and an int code. toString prints both, for example
 * "SDKError[code=5, msg=timeout]".
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK错误: 错误信息和错误码
 */
public class SDKError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public SDKError(String msg, int code) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "SDKError[code=" + code + ", msg=" + getMessage() + "]";
	}
}
