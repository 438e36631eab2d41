package cn.uc.paysdk.core.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.control.PayCheckHelper;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.utils.WeixinPluginLoader;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.graphics.drawable.ShapeFactory;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道列表 of the uiStyle-0 cashier (inside PreferentialView). With several channels it first shows
 * a grid of them, three to a row; a chosen channel (or the only one) shows its order card
 * (SmsPayBodyView), whose pay button calls onPay. Operator channels go on to the phone number card
 * (SmsPayConfirmView), or to PayConfirmView when the operator SDK bills by itself ("SELF", not Unicom); Alipay
 * and WeChat are paid through PayCtrl with a PayProResultView showing the outcome. Back returns
 * from a channel to the grid; refresh shows the data again until a payment has started.
 */
public class RefreshableView extends FrameLayout implements PayPageCallback {
	private static final String TAG = "RefreshableView";

	private static final int SIDE_MARGIN = ActivityWindowHelper.dp(30);
	private static final int CHANNELS_PER_ROW = 3;

	private final String[] channels;

	/** Chosen channel, or null while the grid is shown. */
	private String selected;

	/** True once a payment was handed on; the pay views then stay until the screen closes. */
	private boolean paying = false;

	public RefreshableView(Context context, PreferentialView host, String[] channels) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.channels = channels;
		if (channels.length == 1) {
			selected = channels[0];
		}
		render();
	}

	private void render() {
		removeAllViews();
		if (selected == null) {
			addChannelGrid(getContext());
		} else {
			addView(new SmsPayBodyView(getContext(), this, selected));
		}
	}

	private void addChannelGrid(Context context) {
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		gridParams.bottomMargin = PreferentialView.ROW_HEIGHT;
		gridParams.leftMargin = SIDE_MARGIN;
		gridParams.rightMargin = SIDE_MARGIN;
		addView(grid, gridParams);

		TextView title = new TextView(context);
		title.setText("金额 ¥" + ActivityWindowHelper.formatNumber(PayOrderSession.getChannelInfo(null).getOrderAmount(), "%.2f") + "，请选择支付方式");
		title.setTextColor(0xFF666666);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(30));
		grid.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityWindowHelper.dp(70)));

		LinearLayout row = null;
		for (int i = 0; i < channels.length; i++) {
			if (i % CHANNELS_PER_ROW == 0) {
				row = new LinearLayout(context);
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityWindowHelper.dp(80));
				rowParams.topMargin = i == 0 ? 0 : ActivityWindowHelper.dp(20);
				grid.addView(row, rowParams);
			}
			LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			cellParams.rightMargin = i % CHANNELS_PER_ROW == CHANNELS_PER_ROW - 1 ? 0 : ActivityWindowHelper.dp(20);
			row.addView(createChannelButton(context, channels[i]), cellParams);
		}
		// Empty cells keep the buttons of a short last row as wide as the others.
		for (int i = channels.length; i % CHANNELS_PER_ROW != 0; i++) {
			row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
		}
	}

	private TextView createChannelButton(Context context, final String channel) {
		TextView button = new TextView(context);
		button.setText(ActivityWindowHelper.getPayTypeName(channel));
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		button.setTextColor(0xFF666666);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(28));
		ViewUtils.applyDrawable(button, ShapeFactory.stateList(
				ShapeFactory.strokeRect(0xFFFFFFFF, UiThemeConfig.whiteCornerColor, 1, ActivityWindowHelper.dp(6)),
				ShapeFactory.solidRect(UiThemeConfig.whiteColorPress, ActivityWindowHelper.dp(6))));
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Logs.trace(TAG + ":channel:click:" + channel);
				selected = channel;
				// Back now returns to the grid instead of offering to cancel.
				PayCtrl.payInProgress = true;
				render();
			}
		});
		return button;
	}

	/** Pays the current order with payType (the pay button of the order card). */
	public void onPay(String payType) {
		Logs.event(TAG, "Pay", "payType=" + payType);
		Context context = getContext();
		PayType type = PayType.fromCode(payType);
		// The chosen channel is the order's pay type (the SMS query and the code page read it).
		PayOrderSession.getChannelInfo(null).setPayType(payType);
		if (PayCheckHelper.isOperatorSmsType(type)) {
			startPaying();
			if ("SELF".equals(GlobalVars.payChannel) && PayCheckHelper.isCarrierBilled(type)) {
				addView(new PayConfirmView(context));
			} else {
				// The card reads the order under its key and pays with the SIM operator's pay type.
				addView(new SmsPayConfirmView(context, this, CommonVars.PAY_ORDER_KEY));
			}
		} else if (type == PayType.WECHAT && (!WeixinPluginLoader.isPluginInstalled(context) || WeixinPluginLoader.isPluginNeedsUpdate())) {
			// Its buttons call refresh, which shows the order card again.
			addView(new InstallPluginView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (pays(type)) {
			startPaying();
			final PayProResultView resultView = new PayProResultView(context, this);
			addView(resultView);
			resultView.handleResult(0, null);
			PayCtrl.payWithDefault(payType, PayOrderSession.getChannelInfo(null), new PayCtrl.PayCallback() {
				public void onResult(final int code, final Bundle bundle) {
					post(new Runnable() {
						public void run() {
							resultView.updateStatus(code, bundle);
						}
					});
				}
			});
		} else {
			PayPageController.showTip(context, "暂不支持该支付方式", false);
		}
	}

	/** The channels of the given codes that onPay pays (operator SMS, WeChat, Alipay), in their order. */
	public static String[] payable(String[] channels) {
		List<String> payable = new ArrayList<String>();
		for (int i = 0; channels != null && i < channels.length; i++) {
			PayType type = PayType.fromCode(channels[i]);
			if (PayCheckHelper.isOperatorSmsType(type) || pays(type)) {
				payable.add(channels[i]);
			}
		}
		return payable.toArray(new String[payable.size()]);
	}

	private static boolean pays(PayType type) {
		return type == PayType.WECHAT || type == PayType.NOW_WECHAT_SDK || type == PayType.ALIPAY_207 || type == PayType.ALIPAY_BANK;
	}

	/** The pay views replace the card; from now on back offers to cancel the payment. */
	private void startPaying() {
		paying = true;
		PayCtrl.payInProgress = false;
		removeAllViews();
	}

	/**
	 * Before a payment: shows the grid or the order card again (new reduce data, plugin dialog
	 * closed). After: lets the pay pages that are done remove themselves (SMS fail page).
	 */
	@Override
	public void refresh() {
		if (!paying) {
			render();
			return;
		}
		List<PayPageCallback> pages = new ArrayList<PayPageCallback>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PayPageCallback) {
				pages.add((PayPageCallback) getChildAt(i));
			}
		}
		for (PayPageCallback page : pages) {
			page.dismiss();
		}
	}

	/** From a chosen channel, back to the grid; otherwise back is left to the cashier. */
	@Override
	public void onBackPressed2() {
		if (!paying && selected != null && channels.length > 1) {
			selected = null;
			PayCtrl.payInProgress = false;
			render();
		}
	}
}
