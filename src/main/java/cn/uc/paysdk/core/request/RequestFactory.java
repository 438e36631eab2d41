/*
 * Maps integer request type codes to Request objects: the default and order-amount types get their
 * own builders, the two session types share NetworkRequest, and the detail type builds an
 * OrderRequest. The class also defines single-bit flag constants and the Bundle key names that go
 * with these requests. Any unknown type code throws a RuntimeException. The class is final and its
 * constructor is protected, so only code in this package can create an instance.
 */
package cn.uc.paysdk.core.request;

import android.os.Bundle;

import cn.uc.paysdk.core.paytype.bankcard.network.NetworkRequest;
import cn.uc.paysdk.core.request.impl.AmountRequest;
import cn.uc.paysdk.core.request.impl.DefaultRequest;
import cn.uc.paysdk.core.request.impl.OrderRequest;

/**
 * 请求工厂类.
 */
public final class RequestFactory {

    /**
     * 请求类型:默认请求.
     */
    public static final int TYPE_DEFAULT = 0x10086;

    /**
     * 请求类型:订单金额计算请求.
     */
    public static final int TYPE_ORDER_AMOUNT = 0x10087;

    /**
     * 请求类型:网络请求.
     */
    public static final int TYPE_SESSION = 0x10088;

    /**
     * 请求类型:网络请求.
     */
    public static final int TYPE_SESSION_ALT = 0x10089;

    /**
     * 查询订单详情请求.
     */
    public static final int TYPE_DETAIL = 0x10091;

    /**
     * 比特位，值为0x0001。
     */
    public static final int FLAG_BIT_1 = 0x0001;

    /**
     * 比特位，值为0x0002。
     */
    public static final int FLAG_BIT_2 = 0x0002;

    /**
     * 比特位，值为0x0004。
     */
    public static final int FLAG_BIT_4 = 0x0004;

    /**
     * 比特位，值为0x0008。
     */
    public static final int FLAG_BIT_8 = 0x0008;

    /**
     * 比特位，值为0x0010。
     */
    public static final int FLAG_BIT_16 = 0x0010;

    /**
     * 过程标识Key.
     */
    public static final String PROCESS_TYPE = "process_type";

    /**
     * 会话ID.
     */
    public static final String SID = "sid";

    /**
     * 游戏Key.
     */
    public static final String GAME_ID = "gameID";

    /**
     * 场景.
     */
    public static final String SCENE = "scene";

    /**
     * 购买详情。 {@value}.
     */
    public static final String BUY_DETAIL = "buy_detail";

    /**
     * 订单金额. {@value}.
     */
    public static final String ORDER_AMOUNT = "order_amt";

    /**
     * 禁止实例化.
     */
    protected RequestFactory() {

    }

    /**
     * 获取一个默认请求.
     * @return 获取一个默认请求
     */
    public static Request createDefaultRequest() {
        // Returns a new instance on each call, always tagged with TYPE_DEFAULT.
        return new DefaultRequest(TYPE_DEFAULT);
    }

    /**
     * 获取一个请求对象.
     * @param requestType 请求类型
     * @param params 请求参数
     * @return 请求对象
     */
    public static Request createRequest(int requestType, Bundle params) {
        Request request;
        // Cases match exact code values; TYPE_DETAIL is 0x10091, so 0x10090 has no case here.
        switch (requestType) {
            case TYPE_DEFAULT:
                request = createDefaultRequest();
                break;
            case TYPE_ORDER_AMOUNT:
                request = createOrderAmountRequest(params);
                break;
            case TYPE_SESSION:
            // Both session codes build the same class, which receives the actual requestType, so
            // the object still records which of the two it was given.
            case TYPE_SESSION_ALT:
                request = new NetworkRequest(requestType, params);
                break;
            case TYPE_DETAIL:
                // params is handed over unchanged and may be null.
                request = new OrderRequest(TYPE_DETAIL, params);
                break;
            default:
                // For example, createRequest(0x10090, b) throws with the message "Can not find
                // request with type: 65680", because %d prints the code in decimal.
                throw new RuntimeException(String.format("Can not find request with type: %d", requestType));
        }
        return request;
    }

    /**
     * 构建订单金额Request实例.
     * 若params中含有订单金额，则以该金额构建.
     * @param params 参数，可以为null
     * @return 订单金额Request实例
     */
    public static Request createOrderAmountRequest(Bundle params) {
        AmountRequest request;

        // Checking the key first chooses the constructor. getDouble returns 0.0 when the stored
        // value is not a double, so a present key with a wrong type yields an amount of 0.0.
        if (params != null && params.containsKey(ORDER_AMOUNT)) {
            double orderAmount = params.getDouble(ORDER_AMOUNT);
            request = new AmountRequest(TYPE_ORDER_AMOUNT, orderAmount);
        } else {
            // Without an amount in params, the one-argument constructor is used.
            request = new AmountRequest(TYPE_ORDER_AMOUNT);
        }
        // params is attached in both branches, including when it is null.
        request.setParams(params);

        return request;
    }

}
