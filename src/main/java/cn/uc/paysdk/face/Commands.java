package cn.uc.paysdk.face;

/**
 * 游戏调用SDK的命令
 */
public enum Commands {
	/** 初始化(授权) */
	Init,
	/** 支付 */
	Pay
}
