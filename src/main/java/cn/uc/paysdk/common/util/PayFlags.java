package cn.uc.paysdk.common.util;

/**
 * 支付流程标志.
 */
public class PayFlags {

	/** 已开始支付 (PayCommander 发起支付时置为 true) */
	public static boolean payStarted;
}
