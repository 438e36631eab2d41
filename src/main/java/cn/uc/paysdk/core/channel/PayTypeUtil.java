/*
 * Sorts a PayType value into one of seven string category codes. getPayType checks the categories
 * one by one and returns the first match. Each is* predicate is a switch over the enum constants
 * it accepts and returns false for every other constant. No constant appears in more than one
 * predicate, so the order of the checks never changes the result.
 */
package cn.uc.paysdk.core.channel;

public class PayTypeUtil {
	public static final String TYPE_UPOINTER = "1";
    public static final String TYPE_ALIPAY = "2";
    public static final String TYPE_CARD = "3";
    public static final String TYPE_BANK = "4";
    public static final String TYPE_OPERATOR = "5";
    public static final String TYPE_WECHAT = "6";
    public static final String TYPE_QQ = "7";
    
    /**
     * Returns "" for null or for a value that no predicate accepts. For example, ALIPAY_BANK
     * yields TYPE_BANK "4", not TYPE_ALIPAY "2", because isAlipayPay accepts only ALIPAY_207.
     */
    public static String getPayType(PayType payType) {
        String returnType = "";
        if (payType != null) {
            if (isOperatorPay(payType)) {
                returnType = TYPE_OPERATOR;
            } else if (isAlipayPay(payType)) {
                returnType = TYPE_ALIPAY;
            } else if (isBankPay(payType)) {
                returnType = TYPE_BANK;
            } else if (isWechatPay(payType)) {
                returnType = TYPE_WECHAT;
            } else if (isCardPay(payType)) {
                returnType = TYPE_CARD;
            } else if (isUpointerPay(payType)){
            	returnType = TYPE_UPOINTER;
            } else if (isQqPay(payType)){
            	returnType = TYPE_QQ;
            } 
        }
        return returnType;
    }
    
    /**
     * Each predicate switches on the enum, so passing null throws NullPointerException. getPayType
     * checks for null before calling any of them.
     */
    public static boolean isCardPay(PayType payType) {
        boolean havedCardPay = false;
        switch (payType) {
            case CARD_301_MOBILE:
            case CARD_302_UNICOM:
            case CARD_303_TELECOM:
            case CARD_PAY_UNIFY:
                havedCardPay = true;
                break;
        }
        return havedCardPay;
    }
    
    public static boolean isUpointerPay(PayType payType){
    	boolean havedUpointerPay = false;
    	switch (payType) {
    	case UPOINTER_PAY_102:
    		havedUpointerPay = true;
    		break;
    	}
    	return havedUpointerPay;
    }
    
    /**
     * SMS_UNIFY is grouped with the three carrier constants, so it also maps to TYPE_OPERATOR "5".
     */
    public static boolean isOperatorPay(PayType payType) {
        boolean havedOperatorPay = false;
        switch (payType) {
            case OPERATOR_CHINA_MOBILE:
            case OPERATOR_CHINA_TELECOM:
            case OPERATOR_CHINA_UNICOM:
            case SMS_UNIFY:
                havedOperatorPay = true;
                break;
        }
        return havedOperatorPay;
    }
    
    public static boolean isAlipayPay(PayType payType) {
        boolean havedAlipay = false;
        switch (payType) {
            case ALIPAY_207:
                havedAlipay = true;
                break;
        }
        return havedAlipay;
    }
    
    public static boolean isBankPay(PayType payType) {
        boolean havedBankPay = false;
        switch (payType) {
        	case BANK:
            case ALIPAY_BANK:
                havedBankPay = true;
                break;
        }
        return havedBankPay;
    }
    
    /**
     * All three WeChat variants, including the SDK and H5 forms, collapse into the single
     * TYPE_WECHAT "6" code.
     */
    public static boolean isWechatPay(PayType payType) {
        boolean havedWechatPay = false;
        switch (payType) {
            case WECHAT:
            case NOW_WECHAT_SDK:
            case WECHAT_H5PAY:
                havedWechatPay = true;
                break;
        }
        return havedWechatPay;
    }
    
    public static boolean isQqPay(PayType payType) {
        boolean havedQQPay = false;
        switch (payType) {
            case QQ_H5PAY:
            	havedQQPay = true;
            	break;
        }
        return havedQQPay;
    }
}
