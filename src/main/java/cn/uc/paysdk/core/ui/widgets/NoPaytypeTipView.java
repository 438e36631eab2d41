/*
 * Builds a bottom-anchored panel telling the user that no payment method is available: an icon, a
 * message, and one button that closes the host Activity. Building it sets PayCtrl.payEnabled to
 * false as a side effect. When the channel type queried for CommonVars.SESSION_KEY is 4 or above,
 * it also logs error 6060 together with GlobalVars.channelType.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.request.AuthHelper;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.graphics.drawable.StateListDefinition;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewBackgroundUtils;

public class NoPaytypeTipView extends LinearLayout
{
	private ImageView iconView;
	private TextView tipText;

	public NoPaytypeTipView(Context context)
	{
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Uses the same bottom offset as PayConfirmView and PayProResultView, so the panel
		// occupies the same spot in its FrameLayout parent.
		params.bottomMargin = PreferentialView.ROW_HEIGHT;
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.VERTICAL);
		addIcon(context);
		addTipText(context);
		addConfirmButton(context);
		// Set after the child views are built; nothing in this class sets it back to true.
		PayCtrl.payEnabled = false;
		if (GlobalVars.queryChannelType(CommonVars.SESSION_KEY) >= 4)
		{
			Logs.e("NoPaytypeTipView", 6060, "无可用支付方式:渠道类型=" + GlobalVars.channelType, CommonVars.SESSION_KEY);
		}
	}

	/**
	 * Adds a square dp(82) icon, centred at the top, loaded through DrawableUtils from the
	 * pay_fail image.
	 */
	private void addIcon(Context context)
	{
		this.iconView = new ImageView(context);
		int iconSize = ActivityWindowHelper.dp(82);
		LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		this.addView(this.iconView, params);
		Drawable d = DrawableUtils.loadDrawable(context,
				"cn.uc.paysdk.pay_fail.png", 0);
		this.iconView.setImageDrawable(d);
	}

	/**
	 * The message area is dp(130) high with dp(40) side margins. It shows
	 * AuthHelper.getAuthResult() when that is neither null nor empty (TextUtils.isEmpty covers
	 * both), and otherwise the NoPaytypeTipView.text resource.
	 */
	private void addTipText(Context context)
	{
		tipText = new TextView(context);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ActivityWindowHelper.dp(36));
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.dp(130));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = ActivityWindowHelper.dp(24);
		params.leftMargin = ActivityWindowHelper.dp(40);
		params.rightMargin = ActivityWindowHelper.dp(40);
		tipText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		tipText.setTextColor(0xFF666666);
		this.addView(tipText, params);
		String text = AuthHelper.getAuthResult();
		if (TextUtils.isEmpty(text))
			text = ResourceLoader.getString("NoPaytypeTipView.text");
		tipText.setText(text);
		// The one-argument setTextSize reads the value as sp and replaces the pixel size set
		// above, so this call sets the final size.
		tipText.setTextSize(ActivityWindowHelper.dp(10));
	}

	/**
	 * Adds a full-width, dp(80) button with dp(30) side margins, labelled by the
	 * SmsSendFailView.btnLeft resource.
	 */
	private void addConfirmButton(Context context)
	{
		TextView comfirmButton = new TextView(context);
		comfirmButton.setText(ResourceLoader
				.getString("SmsSendFailView.btnLeft"));
		comfirmButton.setTextColor(0xFFFFFFFF);
		comfirmButton.setGravity(Gravity.CENTER);
		ViewBackgroundUtils.setBackground(comfirmButton, 
				StateListDefinition.createSelector(
						StateListDefinition.createRoundRect(UiThemeConfig.greenColor, ActivityWindowHelper.dp(6)),
						StateListDefinition.createRoundRect(UiThemeConfig.greenColorPress, ActivityWindowHelper.dp(6))
					)
			);
		comfirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(30));
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityWindowHelper.dp(80));
		params.leftMargin = ActivityWindowHelper.dp(30);
		params.rightMargin = params.leftMargin;
		this.addView(comfirmButton, params);
		comfirmButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishes the host Activity with no exit animation; with a non-Activity context
				// the click only logs.
				if (NoPaytypeTipView.this.getContext() instanceof Activity)
				{
					Logs.d("TAG", "getContext() returns an Activity!");
					((Activity) NoPaytypeTipView.this.getContext()).finish();
					((Activity) NoPaytypeTipView.this.getContext())
							.overridePendingTransition(0, 0);
				}
				Logs.trace("NoPaytypeTipView:mComfirmBtn:click");
			}
		});
	}
}
