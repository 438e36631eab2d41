/*
 * Shows the progress and outcome of a payment with a status icon, a status message, and a confirm
 * button that counts down and then forwards a back press to the host Activity. Status codes index
 * statusTexts and drive applyStatus: 0 shows the loading icon and hides the button, while 1 and 2
 * show the success or fail icon, show the button and start the countdown. Results arrive through
 * updateStatus and handleResult, where status 3 hands off to an SmsSendFailView in the shared
 * container, or through onPayStatusChanged, which posts the change to the UI thread. Construction
 * sets PayCtrl.payInProgress and payEnabled to false.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.PayStatusListener;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.core.ui.app.ViewUtils;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.StateListDefinition;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewBackgroundUtils;

import java.util.ArrayList;

/**
 * 用于显示支付状态的控件
 */
public class PayProResultView extends LinearLayout implements View.OnClickListener,
		PayStatusListener, PayPageCallback
{
	public final static int sideMargin = ActivityWindowHelper.dp(30);
	public static final int iconSize = 82;
	private static final int countdownSeconds = 3;
	private static final int countdownIntervalMs = 1000;
	/**
	 * Indexed directly by status, so only 0, 1 and 2 have a message; the strings are loaded once,
	 * when the class is initialised.
	 */
	private static final String[] statusTexts =
	{
			ResourceLoader.getString("PayProResultView.payProgress"),
			ResourceLoader.getString("PayProResultView.paySuccess"),
			ResourceLoader.getString("PayProResultView.payFail") };
	/**
	 * Label that follows the countdown number on the confirm button; filled in by
	 * addConfirmButton.
	 */
	private String buttonSuffix;
	private TextView confirmButton;
	private TextView statusText = null;
	/**
	 * Parent container supplied by the caller. When it is non-null, the confirm button starts
	 * hidden, and status 3 can add an SmsSendFailView to it.
	 */
	private ViewGroup container = null;
	private LinearLayout contentLayout = null;
	private ImageView statusIcon;
	/**
	 * Current status code, set by applyStatus and read on every layout pass.
	 */
	private int status;

	public PayProResultView(Context context, ViewGroup container)
	{
		super(context);
		this.buttonSuffix = "";

		// These params must be set before addConfirmButton runs, because setConfirmButtonShown
		// casts getLayoutParams() to FrameLayout.LayoutParams. Likewise, addContent must run
		// before addStatusText, which only builds the text when contentLayout exists.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		params.bottomMargin = PreferentialView.ROW_HEIGHT;
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.VERTICAL);
		this.container = container;
		addContent(context);
		addStatusText(context);
		addConfirmButton(context);
		this.status = 0;
		PayCtrl.payInProgress = false;
		PayCtrl.payEnabled = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Passes the current status to PayPageController.animateIcon again each time the view is
		// laid out.
		PayPageController.animateIcon(statusIcon, this.status);
	}

	@Override
	public void onPageShown()
	{

	}

	@Override
	public void onPayStatusChanged(final int status, final Bundle params)
	{
		// The flag is cleared at once on the calling thread; the view changes below run later on
		// the UI thread through post.
		PayCtrl.payInProgress = false;
		this.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The cast expects the context to be an Activity.
				ViewUtils.hideKeyboard((Activity) PayProResultView.this
						.getContext());
				applyStatus(status);
				PageNavigator.lastStatus = status;
				// Runs after applyStatus, so for error_code 4110 with a non-empty error_msg, that
				// message replaces the statusTexts entry just set.
				if (params != null
						&& params.getInt("error_code") == 4110)
				{
					String msg = params.getString("error_msg");
					if (!TextUtils.isEmpty(msg))
						setStatusText(msg);
				}
			}
		});
	}

	/**
	 * Does nothing while statusText is null. It switches to left gravity once the TextView reports
	 * more than one line.
	 */
	public void setStatusText(String text)
	{
		if (this.statusText != null)
		{
			this.statusText.setText(text);
			if (this.statusText.getLineCount() > 1)
				this.statusText.setGravity(Gravity.LEFT);
		}
	}

	@Override
	public void onPageHidden()
	{

	}

	@Override
	public void onPageResumed()
	{

	}

	@Override
	public void onPageClosed()
	{
		// Stops the icon animation when the page is closed.
		if (this.statusIcon != null)
		{
			this.statusIcon.clearAnimation();
		}
	}

	/**
	 * Status 3 stops the icon animation. It then swaps in an SmsSendFailView only when both
	 * container and an "sms" string list in params exist, hiding this view but keeping its space.
	 * Without both, nothing else changes. Any other status disables payment and goes through
	 * applyStatus.
	 */
	public void handleResult(int status, Bundle params)
	{
		if (status == 3)
		{
			statusIcon.clearAnimation();
			if (container != null)
			{
				ArrayList<String> smsList = params == null ? null : params
						.getStringArrayList("sms");
				if (smsList != null)
				{
					View smsView = new SmsSendFailView(this.getContext(),
							this.container, smsList);
					container.addView(smsView);
					this.setVisibility(View.INVISIBLE);
				}
			}
		} else
		{
			PayCtrl.payEnabled = false;
			applyStatus(status);
		}
	}

	/**
	 * Sets the message and visibility first, then updates the icon and button for status. The
	 * switch handles 0, 1 and 2, and any other value falls to an empty default.
	 */
	private void applyStatus(int status)
	{
		statusText.setText(statusTexts[status]);
		this.setVisibility(View.VISIBLE);
		this.status = status;
		Logs.d("changePayStatusNormal", "mStatus =" + this.status);
		switch (status)
		{
		case 0:
		{
			setConfirmButtonShown(false);
			Drawable icon = DrawableUtils.loadDrawable(this.getContext(),
					"cn.uc.paysdk.payloading.png", 0);
			statusIcon.setImageDrawable(icon);
			PayPageController.animateIcon(statusIcon, 0);
			break;
		}
		case 1:
		{
			setConfirmButtonShown(true);
			statusIcon.clearAnimation();
			Drawable icon = DrawableUtils.loadDrawable(this.getContext(),
					"cn.uc.paysdk.pay_success.png", 0);
			statusIcon.setImageDrawable(icon);
			// Starts the countdown that ends in onClick.
			scheduleCountdown(countdownSeconds, countdownIntervalMs);
			break;
		}
		case 2:
		{
			setConfirmButtonShown(true);
			statusIcon.clearAnimation();
			Drawable icon = DrawableUtils.loadDrawable(this.getContext(),
					"cn.uc.paysdk.pay_fail.png", 0);
			statusIcon.setImageDrawable(icon);
			scheduleCountdown(countdownSeconds, countdownIntervalMs);
			break;
		}
		default:
		}
	}

	/**
	 * Each tick waits interval ms, writes remaining plus buttonSuffix on the button, and schedules
	 * itself with remaining - 1. Traced from applyStatus with 3 and 1000: it shows 3 at 1 s, 2 at
	 * 2 s and 1 at 3 s, and at 4 s remaining is 0, so onClick fires. If the button is null at a
	 * tick, onClick fires at that tick instead; if it is not shown (the page is stopped or loading
	 * again), the tick waits one more interval without counting, and once the view is detached
	 * (the page closed) no tick runs any more.
	 */
	private void scheduleCountdown(final int remaining, final int interval)
	{
		this.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if ((confirmButton != null) && !confirmButton.isShown())
				{
					scheduleCountdown(remaining, interval);
				} else if ((remaining > 0) && (confirmButton != null))
				{
					confirmButton.setText(remaining + PayProResultView.this.buttonSuffix);
					scheduleCountdown(remaining - 1, interval);
				} else
				{
					onClick(confirmButton);
				}
			}
		}, interval);
	}

	/**
	 * Shared by the confirm button and the countdown and ignores v, so both paths end by
	 * forwarding a back press when the context is an Activity.
	 */
	@Override
	public void onClick(View v)
	{
		if (this.getContext() instanceof Activity)
		{
			((Activity) this.getContext()).onBackPressed();
		}
		Logs.trace("PayProResultView:mComfirmBtn:click");
	}

	/**
	 * The outer layout is fixed at dp(330) high (10 + 70 + 150 + 100) with side margins. The
	 * vertical contentLayout is placed inside it with CENTER gravity and receives the icon here
	 * and the status text in addStatusText.
	 */
	private void addContent(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.dp(10 + 70 + 150 + 100));
		layoutParams.leftMargin = sideMargin;
		layoutParams.rightMargin = layoutParams.leftMargin;
		this.addView(layout, layoutParams);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER;
		layout.addView(contentLayout, contentParams);

		statusIcon = new ImageView(context);
		int iconSize = ActivityWindowHelper.dp(82);
		Drawable icon = DrawableUtils.loadDrawable(getContext(),
				"cn.uc.paysdk.payloading.png", 0);
		statusIcon.setImageDrawable(icon);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		iconParams.gravity = Gravity.CENTER;
		contentLayout.addView(statusIcon, iconParams);
	}

	/**
	 * Besides toggling visibility, rewrites this view's FrameLayout params: the bottom margin is
	 * the full PreferentialView.ROW_HEIGHT when the button shows and half of it when hidden.
	 * INVISIBLE keeps the button's space, so the panel's height does not change.
	 */
	private void setConfirmButtonShown(boolean show)
	{
		if (show)
		{
			confirmButton.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			params.bottomMargin = PreferentialView.ROW_HEIGHT;
			this.setLayoutParams(params);
		} else
		{
			confirmButton.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			params.bottomMargin = PreferentialView.ROW_HEIGHT / 2;
			this.setLayoutParams(params);
		}
	}

	private void addStatusText(Context context)
	{
		if (contentLayout != null)
		{
			statusText = new TextView(context);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ActivityWindowHelper.dp(30));
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParams.topMargin = ActivityWindowHelper.dp(40);
			textParams.bottomMargin = textParams.topMargin;
			textParams.gravity = Gravity.CENTER;
			statusText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			statusText.setTextColor(0xFF666666);
			statusText.setText(statusTexts[0]);
			contentLayout.addView(statusText, textParams);
		}
	}

	private void addConfirmButton(Context context)
	{
		confirmButton = new TextView(context);

		buttonSuffix = ResourceLoader.getString("PayProResultView.btn");
		// The label starts as countdownSeconds followed by buttonSuffix, the same value the
		// countdown writes on its first tick.
		confirmButton.setText(countdownSeconds + buttonSuffix);
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setGravity(Gravity.CENTER);
		ViewBackgroundUtils.setBackground(confirmButton,
				StateListDefinition
						.createSelector(StateListDefinition.createRoundRect(UiThemeConfig.greenColor,
								ActivityWindowHelper.dp(6)),
								StateListDefinition
										.createRoundRect(UiThemeConfig.greenColorPress,
												ActivityWindowHelper.dp(6))));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ActivityWindowHelper.dp(30));
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.dp(80));
		params.leftMargin = sideMargin;
		params.rightMargin = params.leftMargin;
		this.addView(confirmButton, params);
		// Without a container, the button keeps its default visible state.
		if (container != null)
			setConfirmButtonShown(false);
		confirmButton.setOnClickListener(this);
	}

	public void updateStatus(int status, Bundle params)
	{
		// Maps the incoming code through PayPageController.toStatus before handleResult applies
		// it.
		handleResult(PayPageController.toStatus(status), params);
	}

}
