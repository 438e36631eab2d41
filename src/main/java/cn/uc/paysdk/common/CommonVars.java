package cn.uc.paysdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.uc.paysdk.base.SdkGlobals;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.device.SimInfoProvider;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDK 进程内共享的状态: 初始化参数、当前会话、SDK 界面是否已显示.
 * 初始化参数由 {@link #validateInit(Context, Bundle)} 从初始化 Bundle 写入.
 */
public class CommonVars {

	private static final String TAG = "CommonVars";

	/** 支付 SDK 版本号 */
	public static final String VERSION = "1.0.0";
	public static final String versionName = VERSION;

	/**
	 * 当前订单在 PayOrderSession 中的键. 同一时刻只有一个当前订单 (PayCtrl 用 setOrder 存入),
	 * 各界面用以下任一名字取它.
	 */
	public static final String SESSION_KEY = "current_order";
	public static final String payKey = SESSION_KEY;
	public static final String PAY_ORDER_KEY = SESSION_KEY;
	public static final String sessionKey = SESSION_KEY;
	public static final String payContext = SESSION_KEY;

	/** U点支付下单时的渠道号 */
	public static final String UNION_PAY_TYPE = PayType.UPOINTER_PAY_102.getCode();

	/** 授权签名方式: 1 为 RSA_BIZ, 其他为签名器的默认方式 */
	public static final int secureModeType = 0;

	/** 游戏ID (初始化参数 game_id, 支付时可被支付参数改写) */
	public static String gameId = "";
	/** 业务ID (初始化参数 biz_id) */
	public static String bizId = "";
	/** 运营商计费的应用ID (初始化参数 app_id) */
	public static String appId = "";
	/** 授权请求签名用的私钥, Base64 编码的 PKCS#8 RSA 私钥 (初始化参数 private_key) */
	public static String privateKey = "";
	/** 渠道ID (初始化参数 channel_id) */
	public static String channelId = "";
	/** 渠道代码 (初始化参数 channel_code) */
	public static String channelCode = "";
	/** 界面风格: 0 短信/优惠面板, 1 收银台 (初始化参数 ui_style, 默认 1) */
	public static int uiStyle = 1;

	/** 应用 Context (初始化时写入, 两个名字同一个值) */
	public static Context appContext;
	public static Context context;

	/** SIM 卡运营商 (MCC+MNC 代码), 初始化时读取 */
	public static String operatorName = "";
	/** SIM 卡 IMSI, 初始化时读取 */
	public static String simImsi = "";
	/** 本机号码, 初始化时读取 */
	public static String phoneNumber = "";
	/** 授权失败日志的附加信息 */
	public static String logExtra = "";

	/** 当前会话 */
	public static String sessionId = "";
	public static String serviceTicket = "";
	public static String userId = "";
	/** 发起支付的游戏 Activity */
	public static Activity currentActivity;

	/** SDK 界面是否已显示 */
	public static boolean sdkActivityShown = false;

	/**
	 * 初始化参数是否可用: 有 Bundle 且 game_id 不为空.
	 */
	public static boolean isBundleValid(Bundle bundle) {
		return bundle != null && !TextUtils.isEmpty(bundle.getString("game_id"));
	}

	/**
	 * 校验初始化参数并保存.
	 * 
	 * @return 参数可用时返回 null, 否则返回错误
	 */
	public static SDKError validateInit(Context ctx, Bundle bundle) {
		if (ctx == null) {
			return new SDKError("初始化失败：context为空!", 0);
		}
		int style = bundle.getInt("ui_style", 1);
		if (style != 0 && style != 1) {
			return new SDKError("初始化失败：ui_style参数错误:" + style, 0);
		}
		setContext(ctx);
		gameId = valueOf(bundle, "game_id");
		bizId = valueOf(bundle, "biz_id");
		appId = valueOf(bundle, "app_id");
		privateKey = valueOf(bundle, "private_key");
		channelId = valueOf(bundle, "channel_id");
		channelCode = valueOf(bundle, "channel_code");
		uiStyle = style;
		logExtra = "gameId=" + gameId + "&bizId=" + bizId;
		readSimInfo(ctx);
		Logs.d(TAG, "init params: gameId=" + gameId + ", bizId=" + bizId + ", uiStyle=" + uiStyle);
		return null;
	}

	/**
	 * 保存应用 Context (appContext、context 与 SdkGlobals.context 是同一个).
	 */
	public static void setContext(Context ctx) {
		Context app = ctx.getApplicationContext();
		appContext = app;
		context = app;
		SdkGlobals.init(app);
	}

	/**
	 * 读取本机号码和 SIM 卡的 IMSI; 没有 READ_PHONE_STATE 权限时留空.
	 */
	private static void readSimInfo(Context ctx) {
		phoneNumber = nonNull(SimInfoProvider.getPhoneNumber(ctx));
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return;
		}
		try {
			simImsi = nonNull(tm.getSubscriberId());
		} catch (SecurityException e) {
			Logs.w(TAG, "imsi: " + e.getMessage());
		}
	}

	private static String valueOf(Bundle bundle, String key) {
		return nonNull(bundle.getString(key));
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
