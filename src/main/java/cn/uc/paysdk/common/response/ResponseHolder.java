/*
 * Mutable output object that HttpSender.post fills with the DNS step's outcome. On success it
 * holds "host=address"; on failure it holds the host alone plus the exception text as the reason.
 */
package cn.uc.paysdk.common.response;

/**
 * HttpSender.post 的输出参数：记录域名解析(DNS)步骤的结果，
 * 调用方以 "ucdns" 记录成功或失败.
 */
public class ResponseHolder {

	/** 域名解析是否成功 */
	private boolean success;

	/** 解析信息：主机名及解析出的地址 */
	private String info;

	/** 解析失败的原因 */
	private String reason;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
