/*
 * Builds a bottom-anchored order summary for SMS payment. It has four rows separated by dividers:
 * the original amount struck through followed by the current price, the game name, the goods name
 * and the payment type name. A full-width button below them carries the saving in its label. Order
 * data comes from the PayOrderSession singleton. The reduced price comes from ReduceRuleParser,
 * keyed by the payType passed in. Tapping the button hands that same payType to the
 * RefreshableView's onPay when one was supplied. The layout params are FrameLayout params, so the
 * parent must be a FrameLayout.
 */
package cn.uc.paysdk.core.ui.widgets;

import static cn.uc.paysdk.core.ui.util.ActivityWindowHelper.dp;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.config.LayoutConfig;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.pay.umk.service.reduce.rebate.ReduceRuleParser;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.utils.ViewUtils;

/**
 * 优惠信息提示针对短信支付的样式
 */
public class SmsPayBodyView extends LinearLayout {
	private static final int sidePadding = dp(30);
	private static final int textSize = dp(30);
	private static final int rowHeight = dp(70);

	public SmsPayBodyView(Context context, RefreshableView refreshView, String payType) {
		super(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The bottom margin of one PreferentialView row keeps the panel above a row that the
		// parent places along the bottom.
		layoutParams.bottomMargin = PreferentialView.ROW_HEIGHT;
		layoutParams.leftMargin = sidePadding;
		layoutParams.rightMargin = sidePadding;
		setLayoutParams(layoutParams);
		setOrientation(VERTICAL);
		// payType is handed to the reduction parser, the pay type name and onPay, so the same
		// string drives the shown discount and the chosen payment.
		this.callback = refreshView;
		this.payType = payType;

		addInfoRows(context);
		addConfirmButton(context);
	}

	/**
	 * Although declared after the constructor, this initializer runs before the constructor body,
	 * so it does not overwrite the assignment made there.
	 */
	private RefreshableView callback = null;
	private String payType;

	/**
	 * Returns "(¥x.xx)" for orderAmount minus actualAmount. For example, "10.00" and "8.50" give
	 * 1.5, which "%.2f" formats as "(¥1.50)". If either string is null or not numeric, the
	 * exception is swallowed and the empty string is returned, so the button shows only its hint.
	 */
	private String formatSavings(String orderAmount, String actualAmount) {
		String savingsString = "";
		try {
			float savings = Float.parseFloat(orderAmount) - Float.parseFloat(actualAmount);
			savingsString = "(¥" + ActivityWindowHelper.formatNumber("" + savings, "%.2f") + ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savingsString;
	}

	/**
	 * 添加订单信息展示
	 * @param context
	 */
	private void addInfoRows(Context context) {
		LinearLayout infoContainer = new LinearLayout(context);
		infoContainer.setOrientation(VERTICAL);
		// The container is fixed at four row heights. The three 1px dividers take space from that
		// total, so each weighted row ends up 1px or so under rowHeight.
		LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight * 4);
		containerParams.gravity = Gravity.CENTER_VERTICAL;
		addView(infoContainer, containerParams);
		infoContainer.setGravity(Gravity.CENTER_VERTICAL);

		// One params object with weight 1 is shared by all four rows, so they split the container
		// equally.
		LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		//第一行显示优惠信息
		TextView orderAmountRow = new TextView(context);
		orderAmountRow.setTextColor(0xff666666);
		String orderAmountLabel = ResourceLoader.getString("orderAmount");
		String orderAmountInfo = ActivityWindowHelper.formatNumber(PayOrderSession.getInstance(CommonVars.context).getAmount(),"%.2f");
		// The parser receives the already formatted amount string, and its result is shown as the
		// price to pay now, after the struck-through original.
		String discountNow = " " + ResourceLoader.getString("discountNow") + ActivityWindowHelper.formatNumber(ReduceRuleParser.getReduceAmount(orderAmountInfo, this.payType),"%.2f");
		SpannableString orderAmountStr = new SpannableString(orderAmountLabel + orderAmountInfo + discountNow);
		// Only the amount digits are struck through: the span runs from the end of the label to
		// label length plus amount length, so a 5-character label and "12.00" strike characters 5
		// to 10.
		orderAmountStr.setSpan(new StrikethroughSpan(), orderAmountLabel.length(), orderAmountLabel.length() + orderAmountInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		orderAmountRow.setText(orderAmountStr);
		orderAmountRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		orderAmountRow.setGravity(Gravity.CENTER_VERTICAL);
		infoContainer.addView(orderAmountRow, rowParams);

		//添加间隔
		addDivider(infoContainer, context);

		//第二行显示游戏名称
		TextView gameNameRow = new TextView(context);
		// Single line with an end ellipsis keeps long names from growing the row beyond its
		// weighted height.
		gameNameRow.setSingleLine(true);
		gameNameRow.setEllipsize(TextUtils.TruncateAt.END);
		gameNameRow.setTextColor(0xff666666);
		gameNameRow.setText(ResourceLoader.getString("SmsPayBodyView.gameName") + PayOrderSession.getInstance(CommonVars.context).getGameName());
		gameNameRow.setGravity(Gravity.CENTER_VERTICAL);
		gameNameRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		infoContainer.addView(gameNameRow, rowParams);

		//添加间隔
		addDivider(infoContainer, context);

		//第三行显示商品信息
		TextView gameGoodsRow = new TextView(context);
		gameGoodsRow.setSingleLine(true);
		gameGoodsRow.setEllipsize(TextUtils.TruncateAt.END);
		gameGoodsRow.setTextColor(0xff666666);
		gameGoodsRow.setText(ResourceLoader.getString("SmsPayBodyView.goodsName") + PayOrderSession.getInstance(CommonVars.context).getGoodsName());
		gameGoodsRow.setGravity(Gravity.CENTER_VERTICAL);
		gameGoodsRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		infoContainer.addView(gameGoodsRow, rowParams);

		//添加间隔
		addDivider(infoContainer, context);

		//第四行显示实际支付方式
		TextView payTypeRow = new TextView(context);
		payTypeRow.setSingleLine(true);
		payTypeRow.setEllipsize(TextUtils.TruncateAt.END);
		payTypeRow.setTextColor(0xff666666);
		payTypeRow.setText(ResourceLoader.getString("SmsPayBodyView.paytype") + ActivityWindowHelper.getPayTypeName(this.payType));
		payTypeRow.setGravity(Gravity.CENTER_VERTICAL);
		payTypeRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		infoContainer.addView(payTypeRow, rowParams);
	}

	/**
	 * 增加一个间隔条
	 * @param container
	 * @param context
	 */
	private void addDivider(ViewGroup container, Context context) {
		View divider = new View(context);
		// A plain 1px height, not converted through dp(), so the divider stays one pixel thick on
		// every screen.
		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divider.setBackgroundColor(0xfff8f8f8);
		container.addView(divider, dividerParams);
	}

	/**
	 * 添加确认支付按钮
	 * @param context
	 */
	private void addConfirmButton(Context context) {
		TextView payBtn = new TextView(context);
		
		String actionHint = ResourceLoader.getString("SmsPayBodyView.payConfirm");
		String orderAmountInfo = ActivityWindowHelper.formatNumber(PayOrderSession.getInstance(CommonVars.context).getAmount(),"%.2f");
		// Uses the same formatted amount and parser call as the first row, so the saving on the
		// button matches the price shown above it.
		String savings = formatSavings(orderAmountInfo, ReduceRuleParser.getReduceAmount(orderAmountInfo, this.payType));
		payBtn.setText(actionHint + savings);
		
		payBtn.setTextColor(Color.WHITE);
		payBtn.setGravity(Gravity.CENTER);
		
		ViewUtils.setBackground(payBtn, DrawableFactory.pressedSelector(DrawableFactory.roundRect(UiThemeConfig.yellowColor, dp(6)), DrawableFactory.roundRect(UiThemeConfig.yellowColorPress, dp(6))));
		
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));
		LayoutParams payBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(80));
		payBtnParams.topMargin = dp(15);
		// LayoutConfig.extraTopMargin adds 10dp to the 15dp gap above the button.
		if (LayoutConfig.extraTopMargin) {
			payBtnParams.topMargin += dp(10);
		}
		addView(payBtn, payBtnParams);

		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no callback supplied, the button does nothing when tapped.
				if (callback != null) {
					callback.onPay(payType);
				}
			}
		});
	}
}
