package cn.uc.paysdk.lib.global;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDK 运行状态: 每个游戏的支付步骤、运营商短信与支付渠道状态、初始化标志和主线程 Handler.
 */
public class GlobalVars {

	private static final String TAG = "GlobalVars";

	/** 主线程 Handler, 后台任务用它把界面操作抛回主线程 */
	public static final Handler MainThreadHandler = new Handler(Looper.getMainLooper());

	/** 是否支持运营商短信支付 */
	public static boolean operatorSmsSupported = false;
	/** 支付渠道: "SELF" 运营商 SDK 初始化成功, "OTHER" 其他 */
	public static String payChannel = "OTHER";
	/** SDK 是否已完成首次初始化 */
	public static boolean sdkInitialized = false;
	/** 最近一次初始化开始的时间 (毫秒) */
	public static long initStartTime = 0L;
	/** 最近一次 queryChannelType 查到的渠道类型 */
	public static int channelType = 0;

	/** 每个游戏ID的支付步骤: 1 初始化开始或失败, 2 初始化完成但未完全授权, 4 已授权 */
	private static final Map<String, Integer> paySteps = new HashMap<String, Integer>();

	/**
	 * @return 游戏的支付步骤, 没有记录时为 0
	 */
	public static synchronized int getPayStep(String gameId) {
		Integer step = paySteps.get(gameId);
		return step == null ? 0 : step.intValue();
	}

	public static synchronized void setPayStep(String gameId, int step) {
		paySteps.put(gameId, Integer.valueOf(step));
		Logs.d(TAG, "setPayStep gameId=" + gameId + ", step=" + step);
	}

	/**
	 * 查询当前订单的渠道类型: 订单所属游戏 (CommonVars.gameId) 已达到的支付步骤, 4 及以上表示已授权.
	 * 
	 * @param key
	 *            订单键 (CommonVars.SESSION_KEY); 当前订单只有一个, 属于 CommonVars.gameId
	 * @return 渠道类型, 同时写入 channelType
	 */
	public static int queryChannelType(String key) {
		channelType = getPayStep(CommonVars.gameId);
		Logs.d(TAG, "queryChannelType key=" + key + ", type=" + channelType);
		return channelType;
	}

	/**
	 * 从保存的状态恢复. 键: "pay_channel" (String), "operator_sms_supported" (boolean),
	 * "sdk_initialized" (boolean), "pay_steps" (Bundle: 游戏ID -> 支付步骤).
	 */
	public static synchronized void restore(Bundle state) {
		if (state == null) {
			return;
		}
		payChannel = state.getString("pay_channel", payChannel);
		operatorSmsSupported = state.getBoolean("operator_sms_supported", operatorSmsSupported);
		sdkInitialized = state.getBoolean("sdk_initialized", sdkInitialized);
		Bundle steps = state.getBundle("pay_steps");
		if (steps != null) {
			for (String gameId : steps.keySet()) {
				paySteps.put(gameId, Integer.valueOf(steps.getInt(gameId)));
			}
		}
		Logs.d(TAG, "restore payChannel=" + payChannel + ", operatorSmsSupported=" + operatorSmsSupported);
	}
}
