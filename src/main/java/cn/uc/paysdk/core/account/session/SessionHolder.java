/*
 * Returns the current session id, with null given back as an empty string.
 */
package cn.uc.paysdk.core.account.session;

import cn.uc.paysdk.common.CommonVars;

/**
 * 当前登录会话
 */
public class SessionHolder {

	/**
	 * 当前会话ID(支付参数 session_id, 存于CommonVars.sessionId), 没有时为空串
	 */
	public static String getSessionId() {
		return CommonVars.sessionId == null ? "" : CommonVars.sessionId;
	}
}
