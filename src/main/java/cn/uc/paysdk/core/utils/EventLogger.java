/*
 * Builds query-string style parameter lists for click and event logs and passes them to Logs.aPP,
 * but only when the game business id is "PP". logClick and logEvent call logEventWithType with the
 * fixed types "click" and "event". That method appends SDK and app details to the caller's extra
 * string through appendParam, which drops any pair whose key or value is empty. toPayCode
 * separately maps a PayType to the numeric code used for these logs.
 */
package cn.uc.paysdk.core.utils;

import android.text.TextUtils;

import cn.uc.paysdk.base.SdkGlobals;
import cn.uc.paysdk.base.crypto.CryptoUtils;
import cn.uc.paysdk.base.util.NetUtils;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.AppInfoUtils;

public class EventLogger {

    public static final int CHANNEL_CODE_7 = 7;
    public static final int CHANNEL_CODE_8 = 8;
    public static final int CHANNEL_CODE_9 = 9;
    public static final int CHANNEL_CODE_10 = 10;

    /**
     * Returns 0 for a null type or any type not listed; several types share a code, for example
     * BANK and ALIPAY_BANK both give 5 and the three CARD types all give 14.
     */
    public static int toPayCode(PayType payType) {
        int payCode = 0;
        if (payType != null) {
            switch (payType) {
                case ALIPAY_207:
                    payCode = 4;
                    break;
                case BANK:
                case ALIPAY_BANK:
                    payCode = 5;
                    break;
                case WECHAT:
                    payCode = 6;
                    break;
                case OPERATOR_CHINA_MOBILE:
                    payCode = 1;
                    break;
                case OPERATOR_CHINA_UNICOM:
                    payCode = 2;
                    break;
                case OPERATOR_CHINA_TELECOM:
                    payCode = 3;
                    break;
                case NOW_WECHAT_SDK:
                    payCode = 11;
                    break;
                case WECHAT_H5PAY:
                    payCode = 12;
                    break;
                case QQ_H5PAY:
                    payCode = 13;
                    break;
                case CARD_301_MOBILE:
                case CARD_302_UNICOM:
                case CARD_303_TELECOM:
                    payCode = 14;
                    break;
                default:
                    break;
            }
        }

        return payCode;
    }
    /**
     * Hashes the three uuid parts from SdkGlobals joined around sn; if hashing throws, it returns
     * "", and appendParam then leaves the uuid pair out entirely.
     */
    private static String buildUuid() {
        String uuid = "";
        try {
            uuid = CryptoUtils.hash(SdkGlobals.uuidPrefix + SdkGlobals.uuidInfix + SdkGlobals.sn + SdkGlobals.uuidSuffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;

    }

    public static void logClick(String currentPage, String clickId, String extraStr) {
        logEventWithType(currentPage, clickId, extraStr, "click");
    }

    /**
     * 记录事件，支持自定义参数格式。
     */
    public static void logEvent(String currentPage, String eventId, String extraStr) {
        logEventWithType(currentPage, eventId, extraStr, "event");
    }

    /**
     * 记录事件，支持自定义参数格式+自定义事件类型。
     */
    public static void logEventWithType(String currentPage, String eventId, String extraStr, String eventType) {
        // 只为PP记录
        if("PP".equals(IShareVarsOperater.getGAME_BIZ_ID())) {
            StringBuilder sb = new StringBuilder();
            sb.append(extraStr);
            // The "&" before productid is written only when extraStr has content: extraStr "a=1"
            // gives "a=1&productid=2007", while an empty extraStr gives "productid=2007" with no
            // leading separator.
            appendParamWithSeparator(sb, "productid", "2007", !TextUtils.isEmpty(extraStr));// 产品ID
            appendParam(sb, "uuid", buildUuid());
            appendParam(sb, "logtype", eventType);// 记录事件类型
            appendParam(sb, "ip", NetUtils.getLocalIpAddress());
            appendParam(sb, "sn", SdkGlobals.sn);
            appendParam(sb, "gm_ver_name", AppInfoUtils.getVersionName(SdkGlobals.context));
            appendParam(sb, "gm_ver_code", AppInfoUtils.getVersionCode(SdkGlobals.context));
            // The assembled string is passed as the third argument, with an empty string as the
            // last one.
            Logs.aPP(currentPage, eventId, sb.toString(), "");
        }
    }

    private static void appendParam(StringBuilder sb, String key, String value) {
        appendParamWithSeparator(sb, key, value, true);
    }

    /**
     * Both key and value must be non-empty, or nothing is appended, not even the separator, so a
     * missing value never leaves a stray "&".
     */
    private static void appendParamWithSeparator(StringBuilder sb, String key, String value, boolean needSeparator) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (needSeparator) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
    }
}
