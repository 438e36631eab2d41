/*
 * Builds a vertical confirmation panel, pinned to the bottom of a FrameLayout parent, for the
 * order held in the PayOrderSession keyed by CommonVars.SESSION_KEY. It shows the product name and
 * price, the game name, and a cancel and pay button pair. The constructor fixes the row order
 * (price row, game-name row, then buttons), and all session values are read once while building,
 * so later session changes are not shown. The view is its own click listener: cancel forwards a
 * back press to the host Activity, while pay calls PayCtrl.resumePendingPay and then closes the
 * Activity.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.lib.graphics.drawable.StateListDefinition;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewBackgroundUtils;

public class PayConfirmView extends LinearLayout implements View.OnClickListener
{

	private TextView payButton;
	private TextView cancelButton;
	private final static int sideMargin = ActivityWindowHelper.dp(30);
	private final static String currencySymbol = "\u00A5";
	private final static String yuanUnit = "\u5143";
	private final static int textSize = ActivityWindowHelper.dp(30);
	/**
	 * Rows are 1.5 times dp(80), truncated to int; for example, if dp(80) gave 160 px, each row
	 * would be 240 px.
	 */
	private final static int rowHeight = (int) (ActivityWindowHelper.dp(80) * 1.5);

	public PayConfirmView(Context context)
	{
		super(context);
		// The panel is full width, content height
		// and anchored bottom-centre, and the bottom margin leaves PreferentialView.ROW_HEIGHT
		// free below it. FrameLayout params mean the parent is expected to be a FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		params.bottomMargin = PreferentialView.ROW_HEIGHT;
		params.leftMargin = PayConfirmView.sideMargin;
		params.rightMargin = PayConfirmView.sideMargin;
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.VERTICAL);
		addPriceRow(context);
		addGameNameRow(context);
		addButtons(context);
	}

	/**
	 * A FrameLayout lets the name and the price share one row. The name sits on the left with a
	 * fixed dp(420) width, single line and end ellipsis, so a long name is cut instead of pushing
	 * the price, and the price wraps its content on the right.
	 */
	private void addPriceRow(Context context)
	{
		FrameLayout row = new FrameLayout(context);
		LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PayConfirmView.rowHeight);
		rowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(row, rowParams);

		TextView leftText = new TextView(context);
		leftText.setTextColor(0xFF666666);
		leftText.setText(PayOrderSession.forKey(CommonVars.SESSION_KEY).getProductName());
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PayConfirmView.textSize);
		leftText.setEllipsize(TextUtils.TruncateAt.END);
		leftText.setSingleLine(true);
		int width = ActivityWindowHelper.dp(420);
		row.addView(leftText, new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL));

		TextView rightText = new TextView(context);
		rightText.setTextColor(0xFF666666);
		String text = currencySymbol + ActivityWindowHelper.formatValue(PayOrderSession.forKey(CommonVars.SESSION_KEY).getPrice(), "%.2f") + yuanUnit;
		Spannable span = new SpannableString(text);
		// The span stops one character short of the end, so only the trailing yuanUnit keeps the
		// gray 0xFF666666. For example, a formatted price "12.50" gives a 7-character text, and
		// the span covers indices 0 to 5, the symbol and the digits.
		span.setSpan(new ForegroundColorSpan(0xFFFE4006), 0, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rightText.setText(span);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				PayConfirmView.textSize);
		rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		row.addView(rightText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}

	/**
	 * Appends a 1 px, full-width light line to container; where it lands depends on the
	 * container's orientation and on when it is called.
	 */
	private void addDivider(ViewGroup container, Context context)
	{
		View line = new View(context);
		LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		line.setBackgroundColor(0xFFF8F8F8);
		container.addView(line, lineParams);
	}

	/**
	 * Builds a fixed-height vertical row holding a divider, then the game name with weight 1, then
	 * two more dividers. The name is prefixed by the SmsPayBodyView.gameName resource string and
	 * cut to one line with an end ellipsis.
	 */
	private void addGameNameRow(Context context)
	{
		LinearLayout gameNameRow = new LinearLayout(context);
		gameNameRow.setOrientation(LinearLayout.VERTICAL);
		LayoutParams gameNameRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				PayConfirmView.rowHeight);
		gameNameRowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(gameNameRow, gameNameRowParams);
		gameNameRow.setGravity(Gravity.CENTER_VERTICAL);
		addDivider(gameNameRow, context);

		int height = ActivityWindowHelper.dp(62);

		LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 1);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTextColor(0xFF666666);
		String gameName = ResourceLoader.getString("SmsPayBodyView.gameName")
				+ PayOrderSession.forKey(CommonVars.SESSION_KEY).getGameName();
		textView.setText(gameName);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		gameNameRow.addView(textView, nameParams);

		addDivider(gameNameRow, context);
		addDivider(gameNameRow, context);
	}

	/**
	 * Cancel and pay each get weight 1 in a horizontal container, so they split the width equally.
	 * Each has half of dp(32) as its inner margin, so the gap between them is dp(32). The
	 * container is dp(80) high and sits dp(40) below the game-name row.
	 */
	private void addButtons(Context context)
	{

		/* 按钮容器 */
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.dp(80));
		containerParams.topMargin = ActivityWindowHelper.dp(40);
		this.addView(buttonContainer, containerParams);

		/* 取消按钮 */
		int buttonGap = ActivityWindowHelper.dp(32);
		cancelButton = new TextView(context);
		cancelButton.setText(ResourceLoader.getString("cancle"));
		cancelButton.setGravity(Gravity.CENTER);
		ViewBackgroundUtils.setBackground(cancelButton,
				StateListDefinition
						.createSelector(StateListDefinition.createStrokedRoundRect(0xFFFFFFFF,
								UiThemeConfig.whiteCornerColor,
								1,
								ActivityWindowHelper.dp(6)),
								StateListDefinition
										.createRoundRect(UiThemeConfig.whiteColorPress,
												ActivityWindowHelper.dp(6))));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ActivityWindowHelper.dp(30));
		cancelButton.setTextColor(0xFF666666);
		LayoutParams cancelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		cancelParams.rightMargin = buttonGap / 2;
		buttonContainer.addView(cancelButton, cancelParams);

		/* 立即支付 */
		payButton = new TextView(context);
		payButton.setText(ResourceLoader.getString("pay"));
		payButton.setTextColor(0xFFFFFFFF);
		payButton.setGravity(Gravity.CENTER);
		ViewBackgroundUtils.setBackground(payButton,
				StateListDefinition
						.createSelector(StateListDefinition.createRoundRect(UiThemeConfig.yellowColor,
								ActivityWindowHelper.dp(6)),
								StateListDefinition
										.createRoundRect(UiThemeConfig.yellowColorPress,
												ActivityWindowHelper.dp(6))));
		payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ActivityWindowHelper.dp(30));
		LayoutParams payParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		payParams.leftMargin = buttonGap / 2;
		buttonContainer.addView(payButton, payParams);

		// Both buttons share this view as their listener, and onClick tells them apart by
		// reference.
		payButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// Cancel only acts when the context is an Activity; from any other context the click only
		// logs.
		if (v == this.cancelButton)
		{
			if (this.getContext() instanceof Activity)
			{
				((Activity) this.getContext()).onBackPressed();
			}
			Logs.trace("MMPayConfirmView:mCancleBtn:click");

		} else if (v == payButton)
		{
			// The pending payment is resumed before the Activity finishes. Calling
			// overridePendingTransition(0, 0) right after finish suppresses the closing animation.
			PayCtrl.resumePendingPay();
			if (this.getContext() instanceof Activity)
			{
				((Activity) this.getContext()).finish();
				((Activity) this.getContext()).overridePendingTransition(0, 0);
			}
			Logs.trace("MMPayConfirmView:mPayBtn:click");
		}
	}
}
