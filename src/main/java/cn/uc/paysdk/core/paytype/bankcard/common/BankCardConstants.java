package cn.uc.paysdk.core.paytype.bankcard.common;

import cn.uc.paysdk.core.paytype.bankcard.view.BankCardInputView;

/**
 * 银行卡页面共用常量.
 */
public class BankCardConstants {
	/** 行文字大小 (像素), the same value the card-number row uses. */
	public static final int textSize = BankCardInputView.textSize;
}
